/*
 * Binds the item_chat_home_room layout into an object that holds its root and four TextViews, one
 * of them at id ikona. Unlike the other children, kontenerStart is not looked up; it is the root
 * view itself. inflate builds the tree and calls bind, which checks each looked-up child and
 * throws with the first missing id.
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

public final class ItemChatHomeRoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ikona;

  /**
   * Refers to the same object as rootView, so changes made through either field affect the same
   * view.
   */
  @NonNull
  public final LinearLayout kontenerStart;

  @NonNull
  public final TextView licznik;

  @NonNull
  public final TextView nazwa;

  @NonNull
  public final TextView opis;

  /**
   * Private, so only bind builds instances, and it passes the root twice, once as rootView and
   * once as kontenerStart.
   */
  private ItemChatHomeRoomBinding(@NonNull LinearLayout rootView, @NonNull TextView ikona,
      @NonNull LinearLayout kontenerStart, @NonNull TextView licznik, @NonNull TextView nazwa,
      @NonNull TextView opis) {
    this.rootView = rootView;
    this.ikona = ikona;
    this.kontenerStart = kontenerStart;
    this.licznik = licznik;
    this.nazwa = nazwa;
    this.opis = opis;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChatHomeRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatHomeRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must not be null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.item_chat_home_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatHomeRoomBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ikona;
      TextView ikona = ViewBindings.findChildViewById(rootView, id);
      if (ikona == null) {
        break missingId;
      }

      // Cast without a lookup, so this view can never be reported missing; a root that is not a
      // LinearLayout throws ClassCastException here, after the ikona check passes but before
      // licznik, nazwa and opis are checked.
      LinearLayout kontenerStart = (LinearLayout) rootView;

      // From here the lookups run in order; if both nazwa and opis are absent, only nazwa is
      // named.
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

      id = R.id.opis;
      TextView opis = ViewBindings.findChildViewById(rootView, id);
      if (opis == null) {
        break missingId;
      }

      return new ItemChatHomeRoomBinding((LinearLayout) rootView, ikona, kontenerStart, licznik,
          nazwa, opis);
    }
    // Only a looked-up id can reach this point, never that of kontenerStart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
