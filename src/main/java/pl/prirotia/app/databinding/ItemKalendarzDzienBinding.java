/*
 * Wraps the item_kalendarz_dzien layout, holding typed references to its three dot views and its
 * numer_dnia text. inflate builds the tree and passes it to bind, which looks up the four ids in
 * order and either builds the object or throws with the name of the first missing id. The root
 * must be a LinearLayout for the final cast to succeed.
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

public final class ItemKalendarzDzienBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The dot fields are typed as plain View, so bind accepts any widget under these ids and only
   * numerDnia must be a TextView.
   */
  @NonNull
  public final View dot1;

  @NonNull
  public final View dot2;

  @NonNull
  public final View dot3;

  @NonNull
  public final TextView numerDnia;

  private ItemKalendarzDzienBinding(@NonNull LinearLayout rootView, @NonNull View dot1,
      @NonNull View dot2, @NonNull View dot3, @NonNull TextView numerDnia) {
    this.rootView = rootView;
    this.dot1 = dot1;
    this.dot2 = dot2;
    this.dot3 = dot3;
    this.numerDnia = numerDnia;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKalendarzDzienBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout params from the layout file are not applied by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKalendarzDzienBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view the layout root so bind gets the right tree; parent, when
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.item_kalendarz_dzien, parent, false);
    // Attaching by hand after inflation; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKalendarzDzienBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    missingId: {
      // Each id is stored before its lookup so that a break names this view; with dot2 and dot3
      // both missing, only dot2 is reported.
      id = R.id.dot1;
      View dot1 = ViewBindings.findChildViewById(rootView, id);
      if (dot1 == null) {
        break missingId;
      }

      id = R.id.dot2;
      View dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.dot3;
      View dot3 = ViewBindings.findChildViewById(rootView, id);
      if (dot3 == null) {
        break missingId;
      }

      id = R.id.numer_dnia;
      TextView numerDnia = ViewBindings.findChildViewById(rootView, id);
      if (numerDnia == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed; a root of another type throws
      // ClassCastException here.
      return new ItemKalendarzDzienBinding((LinearLayout) rootView, dot1, dot2, dot3, numerDnia);
    }
    // getResourceName gives package:id/name, so a missing numer_dnia yields a message ending in
    // id/numer_dnia.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
