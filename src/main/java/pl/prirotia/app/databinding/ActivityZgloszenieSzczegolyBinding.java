/*
 * Collects the sixteen views of the activity_zgloszenie_szczegoly layout into one object with
 * final fields: MaterialButtons, a CheckBox, an EditText, TextViews and two inner LinearLayouts.
 * The inflate methods create the view tree and pass its root to bind. bind walks a fixed list of
 * ids, keeps each view it finds, and creates the instance only after the sixteenth lookup
 * succeeds. Because the constructor is private, holding an instance means that every field was
 * present in the layout and is non-null.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.prirotia.app.R;

public final class ActivityZgloszenieSzczegolyBinding implements ViewBinding {
  /**
   * Top element of the layout; bind casts it to LinearLayout, so the layout must use that type at
   * its top.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDodajWpis;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnStatusNowe;

  @NonNull
  public final MaterialButton btnStatusOdrzucone;

  @NonNull
  public final MaterialButton btnStatusRealizacja;

  @NonNull
  public final MaterialButton btnStatusRozwiazane;

  @NonNull
  public final CheckBox cbJakoAi;

  @NonNull
  public final EditText eWpis;

  @NonNull
  public final TextView etykietaWpis;

  @NonNull
  public final TextView ikona;

  /**
   * Found by id under the root like the other children; it is a separate LinearLayout from the
   * root itself.
   */
  @NonNull
  public final LinearLayout kontenerWpisy;

  @NonNull
  public final TextView meta;

  /**
   * Also looked up by id, and it must be a LinearLayout for the inferred type of the lookup to
   * match.
   */
  @NonNull
  public final LinearLayout sekcjaStatus;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tytul;

  /**
   * Takes the root and all sixteen children; bind is its only caller and passes them in field
   * order.
   */
  private ActivityZgloszenieSzczegolyBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDodajWpis, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnStatusNowe, @NonNull MaterialButton btnStatusOdrzucone,
      @NonNull MaterialButton btnStatusRealizacja, @NonNull MaterialButton btnStatusRozwiazane,
      @NonNull CheckBox cbJakoAi, @NonNull EditText eWpis, @NonNull TextView etykietaWpis,
      @NonNull TextView ikona, @NonNull LinearLayout kontenerWpisy, @NonNull TextView meta,
      @NonNull LinearLayout sekcjaStatus, @NonNull TextView status, @NonNull TextView tytul) {
    this.rootView = rootView;
    this.btnDodajWpis = btnDodajWpis;
    this.btnPowrot = btnPowrot;
    this.btnStatusNowe = btnStatusNowe;
    this.btnStatusOdrzucone = btnStatusOdrzucone;
    this.btnStatusRealizacja = btnStatusRealizacja;
    this.btnStatusRozwiazane = btnStatusRozwiazane;
    this.cbJakoAi = cbJakoAi;
    this.eWpis = eWpis;
    this.etykietaWpis = etykietaWpis;
    this.ikona = ikona;
    this.kontenerWpisy = kontenerWpisy;
    this.meta = meta;
    this.sekcjaStatus = sekcjaStatus;
    this.status = status;
    this.tytul = tytul;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload: null parent and no attach, so the root gets no layout parameters from a
   * container.
   */
  @NonNull
  public static ActivityZgloszenieSzczegolyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZgloszenieSzczegolyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater; the add is done below, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_zgloszenie_szczegoly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the optional attach, so a missing child throws only after the root is already in
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityZgloszenieSzczegolyBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Sixteen lookups run in the order shown and the first null stops them; if only tytul is
    // missing, fifteen lookups succeed before the break, and the message names tytul.
    missingId: {
      id = R.id.btn_dodaj_wpis;
      MaterialButton btnDodajWpis = ViewBindings.findChildViewById(rootView, id);
      if (btnDodajWpis == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_status_nowe;
      MaterialButton btnStatusNowe = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusNowe == null) {
        break missingId;
      }

      id = R.id.btn_status_odrzucone;
      MaterialButton btnStatusOdrzucone = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusOdrzucone == null) {
        break missingId;
      }

      id = R.id.btn_status_realizacja;
      MaterialButton btnStatusRealizacja = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusRealizacja == null) {
        break missingId;
      }

      id = R.id.btn_status_rozwiazane;
      MaterialButton btnStatusRozwiazane = ViewBindings.findChildViewById(rootView, id);
      if (btnStatusRozwiazane == null) {
        break missingId;
      }

      id = R.id.cb_jako_ai;
      // A view under cb_jako_ai of another type than CheckBox would fail with ClassCastException
      // here, not with the missing-view message.
      CheckBox cbJakoAi = ViewBindings.findChildViewById(rootView, id);
      if (cbJakoAi == null) {
        break missingId;
      }

      id = R.id.e_wpis;
      EditText eWpis = ViewBindings.findChildViewById(rootView, id);
      if (eWpis == null) {
        break missingId;
      }

      id = R.id.etykieta_wpis;
      TextView etykietaWpis = ViewBindings.findChildViewById(rootView, id);
      if (etykietaWpis == null) {
        break missingId;
      }

      id = R.id.ikona;
      TextView ikona = ViewBindings.findChildViewById(rootView, id);
      if (ikona == null) {
        break missingId;
      }

      id = R.id.kontener_wpisy;
      LinearLayout kontenerWpisy = ViewBindings.findChildViewById(rootView, id);
      if (kontenerWpisy == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.sekcja_status;
      LinearLayout sekcjaStatus = ViewBindings.findChildViewById(rootView, id);
      if (sekcjaStatus == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // The root cast happens only after all sixteen views are found, so a root that is not a
      // LinearLayout surfaces as ClassCastException at this point.
      return new ActivityZgloszenieSzczegolyBinding((LinearLayout) rootView, btnDodajWpis,
          btnPowrot, btnStatusNowe, btnStatusOdrzucone, btnStatusRealizacja, btnStatusRozwiazane,
          cbJakoAi, eWpis, etykietaWpis, ikona, kontenerWpisy, meta, sekcjaStatus, status, tytul);
    }
    // Converts the id kept from the failed lookup into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
