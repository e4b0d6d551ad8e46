/*
 * Wraps the item_snooze_preset layout, giving typed access to two button texts and two label
 * texts. inflate creates the view tree and then calls bind, which finds btn_edytuj, btn_usun,
 * nazwa and opis in that order. If all four are present it builds the object; otherwise it throws
 * with the resource name of the first id it could not find.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.prirotia.app.R;

public final class ItemSnoozePresetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnEdytuj;

  @NonNull
  public final TextView btnUsun;

  @NonNull
  public final TextView nazwa;

  @NonNull
  public final TextView opis;

  private ItemSnoozePresetBinding(@NonNull LinearLayout rootView, @NonNull TextView btnEdytuj,
      @NonNull TextView btnUsun, @NonNull TextView nazwa, @NonNull TextView opis) {
    this.rootView = rootView;
    this.btnEdytuj = btnEdytuj;
    this.btnUsun = btnUsun;
    this.nazwa = nazwa;
    this.opis = opis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSnoozePresetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout params declared on the root are not resolved against a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSnoozePresetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, which bind needs; parent
    // only supplies layout params here.
    View root = inflater.inflate(R.layout.item_snooze_preset, parent, false);
    // Attaching is done after inflation; a true flag with a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSnoozePresetBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    // id is reassigned before every lookup so a break always carries the id that just failed;
    // lookups stop at the first missing view.
    missingId: {
      id = R.id.btn_edytuj;
      TextView btnEdytuj = ViewBindings.findChildViewById(rootView, id);
      if (btnEdytuj == null) {
        break missingId;
      }

      id = R.id.btn_usun;
      TextView btnUsun = ViewBindings.findChildViewById(rootView, id);
      if (btnUsun == null) {
        break missingId;
      }

      id = R.id.nazwa;
      TextView nazwa = ViewBindings.findChildViewById(rootView, id);
      if (nazwa == null) {
        break missingId;
      }

      id = R.id.opis;
      TextView opis = ViewBindings.findChildViewById(rootView, id);
      if (opis == null) {
        break missingId;
      }

      // The root cast comes after all lookups; a root that is not a LinearLayout throws
      // ClassCastException here, not the missing-view error.
      return new ItemSnoozePresetBinding((LinearLayout) rootView, btnEdytuj, btnUsun, nazwa, opis);
    }
    // The id is turned into package:id/name, so a missing opis gives a message ending in id/opis.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
