/*
 * Wraps the item_wydarzenie layout, exposing its title, description, category, priority and five
 * badge texts as typed public fields. inflate creates the tree and hands it to bind, which looks
 * up the nine ids in a fixed order and only builds the object once all of them are found. A
 * missing id stops the lookups and throws with that id's resource name, so no instance ever holds
 * a null field. The root view must be a LinearLayout.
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

/**
 * Instances come only from bind, so every field is set and the root is a LinearLayout.
 */
public final class ItemWydarzenieBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The five badge fields are TextViews; bind requires each one to be present.
   */
  @NonNull
  public final TextView badgeAutor;

  @NonNull
  public final TextView badgePrzypomnienia;

  @NonNull
  public final TextView badgeWidocznosc;

  @NonNull
  public final TextView badgeWspolne;

  @NonNull
  public final TextView badgeZrobione;

  @NonNull
  public final TextView kategoria;

  @NonNull
  public final TextView opis;

  @NonNull
  public final TextView priorytet;

  @NonNull
  public final TextView tytul;

  private ItemWydarzenieBinding(@NonNull LinearLayout rootView, @NonNull TextView badgeAutor,
      @NonNull TextView badgePrzypomnienia, @NonNull TextView badgeWidocznosc,
      @NonNull TextView badgeWspolne, @NonNull TextView badgeZrobione, @NonNull TextView kategoria,
      @NonNull TextView opis, @NonNull TextView priorytet, @NonNull TextView tytul) {
    this.rootView = rootView;
    this.badgeAutor = badgeAutor;
    this.badgePrzypomnienia = badgePrzypomnienia;
    this.badgeWidocznosc = badgeWidocznosc;
    this.badgeWspolne = badgeWspolne;
    this.badgeZrobione = badgeZrobione;
    this.kategoria = kategoria;
    this.opis = opis;
    this.priorytet = priorytet;
    this.tytul = tytul;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWydarzenieBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout params are not resolved against a container, which
    // matters when the view goes into a list.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWydarzenieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is the layout root that bind expects;
    // passing true would make inflate return parent instead.
    View root = inflater.inflate(R.layout.item_wydarzenie, parent, false);
    // Attaching is done by hand; a true flag with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWydarzenieBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    // id is set before each lookup so the break reports the view that failed; lookups stop at the
    // first missing one, so with badge_autor and tytul both absent only badge_autor is named.
    missingId: {
      id = R.id.badge_autor;
      TextView badgeAutor = ViewBindings.findChildViewById(rootView, id);
      if (badgeAutor == null) {
        break missingId;
      }

      id = R.id.badge_przypomnienia;
      TextView badgePrzypomnienia = ViewBindings.findChildViewById(rootView, id);
      if (badgePrzypomnienia == null) {
        break missingId;
      }

      id = R.id.badge_widocznosc;
      TextView badgeWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (badgeWidocznosc == null) {
        break missingId;
      }

      id = R.id.badge_wspolne;
      TextView badgeWspolne = ViewBindings.findChildViewById(rootView, id);
      if (badgeWspolne == null) {
        break missingId;
      }

      id = R.id.badge_zrobione;
      TextView badgeZrobione = ViewBindings.findChildViewById(rootView, id);
      if (badgeZrobione == null) {
        break missingId;
      }

      id = R.id.kategoria;
      TextView kategoria = ViewBindings.findChildViewById(rootView, id);
      if (kategoria == null) {
        break missingId;
      }

      id = R.id.opis;
      TextView opis = ViewBindings.findChildViewById(rootView, id);
      if (opis == null) {
        break missingId;
      }

      id = R.id.priorytet;
      TextView priorytet = ViewBindings.findChildViewById(rootView, id);
      if (priorytet == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // The root is cast only after all nine lookups succeed; a root of another type throws
      // ClassCastException here, not the missing-view error.
      return new ItemWydarzenieBinding((LinearLayout) rootView, badgeAutor, badgePrzypomnienia,
          badgeWidocznosc, badgeWspolne, badgeZrobione, kategoria, opis, priorytet, tytul);
    }
    // getResourceName turns the id into package:id/name, so a missing kategoria yields a message
    // ending in id/kategoria.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
