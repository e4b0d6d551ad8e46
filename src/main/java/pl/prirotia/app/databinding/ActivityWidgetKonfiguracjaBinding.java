/*
 * Holds typed references to the views of the activity_widget_konfiguracja layout, so callers reach
 * each child through a field instead of repeated lookups. Callers either inflate the layout, which
 * then delegates to bind, or pass an already inflated root straight to bind. bind resolves all
 * seven children before the constructor runs, so a returned instance never holds a null field. A
 * layout that lacks any child fails once, at bind time, rather than at its first use.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.prirotia.app.R;

public final class ActivityWidgetKonfiguracjaBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to ScrollView, so the layout's top element must be
   * one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnWidgetKonfAktywne;

  @NonNull
  public final Button btnWidgetKonfAnuluj;

  @NonNull
  public final TextView btnWidgetKonfDzis;

  @NonNull
  public final TextView btnWidgetKonfNajblizsze;

  @NonNull
  public final TextView btnWidgetKonfTydzien;

  @NonNull
  public final Button btnWidgetKonfZapisz;

  @NonNull
  public final TextView txtWidgetKonfiguracjaOpis;

  /**
   * Private, so bind is the only way to build an instance, and every field has passed its null
   * check first.
   */
  private ActivityWidgetKonfiguracjaBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnWidgetKonfAktywne, @NonNull Button btnWidgetKonfAnuluj,
      @NonNull TextView btnWidgetKonfDzis, @NonNull TextView btnWidgetKonfNajblizsze,
      @NonNull TextView btnWidgetKonfTydzien, @NonNull Button btnWidgetKonfZapisz,
      @NonNull TextView txtWidgetKonfiguracjaOpis) {
    this.rootView = rootView;
    this.btnWidgetKonfAktywne = btnWidgetKonfAktywne;
    this.btnWidgetKonfAnuluj = btnWidgetKonfAnuluj;
    this.btnWidgetKonfDzis = btnWidgetKonfDzis;
    this.btnWidgetKonfNajblizsze = btnWidgetKonfNajblizsze;
    this.btnWidgetKonfTydzien = btnWidgetKonfTydzien;
    this.btnWidgetKonfZapisz = btnWidgetKonfZapisz;
    this.txtWidgetKonfiguracjaOpis = txtWidgetKonfiguracjaOpis;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes are not resolved against any
   * container.
   */
  @NonNull
  public static ActivityWidgetKonfiguracjaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWidgetKonfiguracjaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so that layout parameters are made for the root, but attaching is left
    // to the next step; with attachToParent true, parent must not be null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_widget_konfiguracja, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so a missing child still throws even though the root has already been
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityWidgetKonfiguracjaBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // Lookups run in field order and the first null ends the block; with only btn_widget_konf_dzis
    // absent, the first two lookups pass and the error names that id.
    missingId: {
      id = R.id.btn_widget_konf_aktywne;
      TextView btnWidgetKonfAktywne = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfAktywne == null) {
        break missingId;
      }

      id = R.id.btn_widget_konf_anuluj;
      Button btnWidgetKonfAnuluj = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfAnuluj == null) {
        break missingId;
      }

      id = R.id.btn_widget_konf_dzis;
      TextView btnWidgetKonfDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfDzis == null) {
        break missingId;
      }

      id = R.id.btn_widget_konf_najblizsze;
      TextView btnWidgetKonfNajblizsze = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfNajblizsze == null) {
        break missingId;
      }

      id = R.id.btn_widget_konf_tydzien;
      TextView btnWidgetKonfTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfTydzien == null) {
        break missingId;
      }

      id = R.id.btn_widget_konf_zapisz;
      Button btnWidgetKonfZapisz = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetKonfZapisz == null) {
        break missingId;
      }

      id = R.id.txt_widget_konfiguracja_opis;
      TextView txtWidgetKonfiguracjaOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtWidgetKonfiguracjaOpis == null) {
        break missingId;
      }

      // The cast happens only after all seven children are found, so a wrongly typed root that has
      // every child fails with ClassCastException, not with the missing-view message.
      return new ActivityWidgetKonfiguracjaBinding((ScrollView) rootView, btnWidgetKonfAktywne,
          btnWidgetKonfAnuluj, btnWidgetKonfDzis, btnWidgetKonfNajblizsze, btnWidgetKonfTydzien,
          btnWidgetKonfZapisz, txtWidgetKonfiguracjaOpis);
    }
    // Turns the int id into its full resource name, so the message names the layout child, not a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
