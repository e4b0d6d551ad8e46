/*
 * Gives typed access to the views of the activity_statystyki layout, whose root is a LinearLayout.
 * inflate creates the tree and hands it to bind. bind looks up ten child views by id, throws on
 * the first one missing, and otherwise fills the immutable fields through the private constructor.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.prirotia.app.R;

public final class ActivityStatystykiBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, which narrows the ViewBinding contract.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The btn_powrot id is bound here as a TextView but as an ImageView in the profile binding, so
   * each layout fixes the type on its own.
   */
  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final LinearLayout kontenerKategorie;

  /**
   * This ScrollView sits among the root's children here, whereas in the profile layout a
   * ScrollView is the root.
   */
  @NonNull
  public final ScrollView scrollTresc;

  @NonNull
  public final TextView txtAktywne;

  @NonNull
  public final TextView txtDzis;

  @NonNull
  public final TextView txtLadowanie;

  @NonNull
  public final TextView txtMiesiac;

  @NonNull
  public final TextView txtStreakLiczba;

  @NonNull
  public final TextView txtTydzien;

  @NonNull
  public final TextView txtZalegle;

  /**
   * Called only from bind once all ten lookups are non-null, so no field ever holds null.
   */
  private ActivityStatystykiBinding(@NonNull LinearLayout rootView, @NonNull TextView btnPowrot,
      @NonNull LinearLayout kontenerKategorie, @NonNull ScrollView scrollTresc,
      @NonNull TextView txtAktywne, @NonNull TextView txtDzis, @NonNull TextView txtLadowanie,
      @NonNull TextView txtMiesiac, @NonNull TextView txtStreakLiczba, @NonNull TextView txtTydzien,
      @NonNull TextView txtZalegle) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.kontenerKategorie = kontenerKategorie;
    this.scrollTresc = scrollTresc;
    this.txtAktywne = txtAktywne;
    this.txtDzis = txtDzis;
    this.txtLadowanie = txtLadowanie;
    this.txtMiesiac = txtMiesiac;
    this.txtStreakLiczba = txtStreakLiczba;
    this.txtTydzien = txtTydzien;
    this.txtZalegle = txtZalegle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStatystykiBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is created with no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatystykiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater, so root is always the layout's own root view;
    // a true attachToParent needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.activity_statystyki, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatystykiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so after any break it still holds the id that failed,
    // and the message below names that view.
    missingId: {
      id = R.id.btn_powrot;
      // A view found under this id but of another class fails with ClassCastException at this
      // assignment, not with the missing-view error.
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.kontener_kategorie;
      LinearLayout kontenerKategorie = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKategorie == null) {
        break missingId;
      }

      id = R.id.scroll_tresc;
      ScrollView scrollTresc = ViewBindings.findChildViewById(rootView, id);
      if (scrollTresc == null) {
        break missingId;
      }

      id = R.id.txt_aktywne;
      TextView txtAktywne = ViewBindings.findChildViewById(rootView, id);
      if (txtAktywne == null) {
        break missingId;
      }

      id = R.id.txt_dzis;
      TextView txtDzis = ViewBindings.findChildViewById(rootView, id);
      if (txtDzis == null) {
        break missingId;
      }

      id = R.id.txt_ladowanie;
      TextView txtLadowanie = ViewBindings.findChildViewById(rootView, id);
      if (txtLadowanie == null) {
        break missingId;
      }

      id = R.id.txt_miesiac;
      TextView txtMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (txtMiesiac == null) {
        break missingId;
      }

      id = R.id.txt_streak_liczba;
      TextView txtStreakLiczba = ViewBindings.findChildViewById(rootView, id);
      if (txtStreakLiczba == null) {
        break missingId;
      }

      id = R.id.txt_tydzien;
      TextView txtTydzien = ViewBindings.findChildViewById(rootView, id);
      if (txtTydzien == null) {
        break missingId;
      }

      id = R.id.txt_zalegle;
      TextView txtZalegle = ViewBindings.findChildViewById(rootView, id);
      if (txtZalegle == null) {
        break missingId;
      }

      // The cast only succeeds when the layout root is a LinearLayout.
      return new ActivityStatystykiBinding((LinearLayout) rootView, btnPowrot, kontenerKategorie,
          scrollTresc, txtAktywne, txtDzis, txtLadowanie, txtMiesiac, txtStreakLiczba, txtTydzien,
          txtZalegle);
    }
    // For example, if txt_zalegle were absent, the message would end in
    // pl.prirotia.app:id/txt_zalegle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
