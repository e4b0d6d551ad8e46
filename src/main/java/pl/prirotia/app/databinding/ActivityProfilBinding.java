/*
 * Gives typed access to the views of the activity_profil layout, so callers can reach each one
 * without looking it up themselves. Both inflate overloads create the view tree and pass it to
 * bind. bind finds all twelve child views by id, stops at the first one absent, and builds the
 * instance through the private constructor. The root ScrollView and every child field are fixed
 * once built, so one binding instance serves one inflated tree.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.prirotia.app.R;

public final class ActivityProfilBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView btnPowrot;

  @NonNull
  public final MaterialButton btnZapisz;

  @NonNull
  public final EditText eEmail;

  @NonNull
  public final EditText eImie;

  @NonNull
  public final TextView komunikat;

  @NonNull
  public final TextView labelIkona;

  @NonNull
  public final LinearLayout listaIkon;

  @NonNull
  public final LinearLayout podgladIkonki;

  @NonNull
  public final HorizontalScrollView scrollIkony;

  @NonNull
  public final TextView txtIkona;

  @NonNull
  public final TextView txtIkonaOpis;

  @NonNull
  public final TextView txtWersja;

  private ActivityProfilBinding(@NonNull ScrollView rootView, @NonNull ImageView btnPowrot,
      @NonNull MaterialButton btnZapisz, @NonNull EditText eEmail, @NonNull EditText eImie,
      @NonNull TextView komunikat, @NonNull TextView labelIkona, @NonNull LinearLayout listaIkon,
      @NonNull LinearLayout podgladIkonki, @NonNull HorizontalScrollView scrollIkony,
      @NonNull TextView txtIkona, @NonNull TextView txtIkonaOpis, @NonNull TextView txtWersja) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.btnZapisz = btnZapisz;
    this.eEmail = eEmail;
    this.eImie = eImie;
    this.komunikat = komunikat;
    this.labelIkona = labelIkona;
    this.listaIkon = listaIkon;
    this.podgladIkonki = podgladIkonki;
    this.scrollIkony = scrollIkony;
    this.txtIkona = txtIkona;
    this.txtIkonaOpis = txtIkonaOpis;
    this.txtWersja = txtWersja;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfilBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout parameters and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfilBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself rather than
    // the parent, while parent can still supply layout parameters.
    View root = inflater.inflate(R.layout.activity_profil, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfilBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the view that was not
    // found; because views are checked in this order, only the first missing one is reported.
    missingId: {
      id = R.id.btn_powrot;
      // findChildViewById searches rootView's children rather than rootView itself, and its result
      // is cast to the declared type, so a view with this id but another class fails with
      // ClassCastException instead of returning null.
      ImageView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_zapisz;
      MaterialButton btnZapisz = ViewBindings.findChildViewById(rootView, id);
      if (btnZapisz == null) {
        break missingId;
      }

      id = R.id.e_email;
      EditText eEmail = ViewBindings.findChildViewById(rootView, id);
      if (eEmail == null) {
        break missingId;
      }

      id = R.id.e_imie;
      EditText eImie = ViewBindings.findChildViewById(rootView, id);
      if (eImie == null) {
        break missingId;
      }

      id = R.id.komunikat;
      TextView komunikat = ViewBindings.findChildViewById(rootView, id);
      if (komunikat == null) {
        break missingId;
      }

      id = R.id.label_ikona;
      TextView labelIkona = ViewBindings.findChildViewById(rootView, id);
      if (labelIkona == null) {
        break missingId;
      }

      id = R.id.lista_ikon;
      LinearLayout listaIkon = ViewBindings.findChildViewById(rootView, id);
      if (listaIkon == null) {
        break missingId;
      }

      id = R.id.podglad_ikonki;
      LinearLayout podgladIkonki = ViewBindings.findChildViewById(rootView, id);
      if (podgladIkonki == null) {
        break missingId;
      }

      id = R.id.scroll_ikony;
      HorizontalScrollView scrollIkony = ViewBindings.findChildViewById(rootView, id);
      if (scrollIkony == null) {
        break missingId;
      }

      id = R.id.txt_ikona;
      TextView txtIkona = ViewBindings.findChildViewById(rootView, id);
      if (txtIkona == null) {
        break missingId;
      }

      id = R.id.txt_ikona_opis;
      TextView txtIkonaOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtIkonaOpis == null) {
        break missingId;
      }

      id = R.id.txt_wersja;
      TextView txtWersja = ViewBindings.findChildViewById(rootView, id);
      if (txtWersja == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeed; the cast requires the layout root to be a
      // ScrollView.
      return new ActivityProfilBinding((ScrollView) rootView, btnPowrot, btnZapisz, eEmail, eImie,
          komunikat, labelIkona, listaIkon, podgladIkonki, scrollIkony, txtIkona, txtIkonaOpis,
          txtWersja);
    }
    // getResourceName turns the numeric id into package:type/name form, so a missing txt_wersja
    // yields a message ending in pl.prirotia.app:id/txt_wersja.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
