/*
 * Wraps the item_zgloszenie layout, giving typed access to its ikona, meta, status and tytul text
 * views. inflate builds the tree and calls bind, which looks up the four ids in order. It returns
 * a new object when all four are present and otherwise throws with the name of the first missing
 * id, so a returned instance never has a null field.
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

public final class ItemZgloszenieBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ikona;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView tytul;

  private ItemZgloszenieBinding(@NonNull LinearLayout rootView, @NonNull TextView ikona,
      @NonNull TextView meta, @NonNull TextView status, @NonNull TextView tytul) {
    this.rootView = rootView;
    this.ikona = ikona;
    this.meta = meta;
    this.status = status;
    this.tytul = tytul;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemZgloszenieBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, layout params on the layout root are not applied by any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemZgloszenieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return this layout's root for bind; parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_zgloszenie, parent, false);
    // Attaching happens after inflation; true with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemZgloszenieBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    // Each id is stored just before its lookup so a break names that view; if meta and status are
    // both missing, only meta is reported.
    missingId: {
      id = R.id.ikona;
      TextView ikona = ViewBindings.findChildViewById(rootView, id);
      if (ikona == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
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

      // The root cast runs after all lookups; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ItemZgloszenieBinding((LinearLayout) rootView, ikona, meta, status, tytul);
    }
    // The id becomes package:id/name, so a missing status yields a message ending in id/status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
