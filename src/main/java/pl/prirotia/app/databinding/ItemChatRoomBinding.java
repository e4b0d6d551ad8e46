/*
 * Wraps the item_chat_room layout in an object with typed fields for its views. inflate always
 * goes through bind, which finds licznik and nazwa by id and throws with the missing view's
 * resource name if either one is absent. kontener is not a child view: it is the root itself.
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

public final class ItemChatRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout kontener;

  @NonNull
  public final TextView licznik;

  @NonNull
  public final TextView nazwa;

  private ItemChatRoomBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout kontener,
      @NonNull TextView licznik, @NonNull TextView nazwa) {
    this.rootView = rootView;
    this.kontener = kontener;
    this.licznik = licznik;
    this.nazwa = nazwa;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root, not parent; attaching
    // happens below, and a true flag with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_chat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatRoomBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout fails with ClassCastException
      // before any id check; kontener and getRoot() are the same object.
      LinearLayout kontener = (LinearLayout) rootView;

      // The lookups go in order, so if both views are missing only licznik is named.
      id = R.id.licznik;
      TextView licznik = ViewBindings.findChildViewById(rootView, id);
      if (licznik == null) {
        break missingId;
      }

      id = R.id.nazwa;
      TextView nazwa = ViewBindings.findChildViewById(rootView, id);
      if (nazwa == null) {
        break missingId;
      }

      return new ItemChatRoomBinding((LinearLayout) rootView, kontener, licznik, nazwa);
    }
    // The id is resolved to its package:id/name form, so a missing nazwa gives a message ending in
    // id/nazwa.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
