/*
 * Holds typed references to the views of the login layout so that code using them avoids repeated
 * lookups and casts. Both inflate variants build the layout's view tree and hand it to bind; bind
 * finds each required child by ID and passes them all to the private constructor. getRoot exposes
 * the top ScrollView of that tree, and every field is final once built.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import pl.prirotia.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLink;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final MaterialButton btnZaloguj;

  @NonNull
  public final TextInputEditText eHaslo;

  @NonNull
  public final TextInputEditText eLogin;

  @NonNull
  public final ImageView ikonaAplikacji;

  @NonNull
  public final TextView podtytulLogin;

  @NonNull
  public final TextView stopkaLogin;

  @NonNull
  public final TextView tytulLogin;

  /**
   * Private, so only bind creates instances; bind has already checked each view, which is why
   * every field can be marked non-null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLink,
      @NonNull TextView btnWersja, @NonNull MaterialButton btnZaloguj,
      @NonNull TextInputEditText eHaslo, @NonNull TextInputEditText eLogin,
      @NonNull ImageView ikonaAplikacji, @NonNull TextView podtytulLogin,
      @NonNull TextView stopkaLogin, @NonNull TextView tytulLogin) {
    this.rootView = rootView;
    this.btnLink = btnLink;
    this.btnWersja = btnWersja;
    this.btnZaloguj = btnZaloguj;
    this.eHaslo = eHaslo;
    this.eLogin = eLogin;
    this.ikonaAplikacji = ikonaAplikacji;
    this.podtytulLogin = podtytulLogin;
    this.stopkaLogin = stopkaLogin;
    this.tytulLogin = tytulLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With no parent, layout parameters on the layout's root are not resolved against any container,
   * and the result stays unattached.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout's own root, which
    // bind needs; attaching here would return the parent instead. The parent is still passed so
    // the root's layout parameters are built for it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Requesting attachment requires a non-null parent; with null, addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A break from any lookup skips the return and leaves id holding the ID that was not found,
    // which the code after the block reports.
    missingId: {
      id = R.id.btn_link;
      MaterialButton btnLink = ViewBindings.findChildViewById(rootView, id);
      if (btnLink == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.btn_zaloguj;
      MaterialButton btnZaloguj = ViewBindings.findChildViewById(rootView, id);
      if (btnZaloguj == null) {
        break missingId;
      }

      id = R.id.e_haslo;
      TextInputEditText eHaslo = ViewBindings.findChildViewById(rootView, id);
      if (eHaslo == null) {
        break missingId;
      }

      id = R.id.e_login;
      TextInputEditText eLogin = ViewBindings.findChildViewById(rootView, id);
      if (eLogin == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.podtytul_login;
      TextView podtytulLogin = ViewBindings.findChildViewById(rootView, id);
      if (podtytulLogin == null) {
        break missingId;
      }

      id = R.id.stopka_login;
      TextView stopkaLogin = ViewBindings.findChildViewById(rootView, id);
      if (stopkaLogin == null) {
        break missingId;
      }

      id = R.id.tytul_login;
      TextView tytulLogin = ViewBindings.findChildViewById(rootView, id);
      if (tytulLogin == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ScrollView; any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new ActivityLoginBinding((ScrollView) rootView, btnLink, btnWersja, btnZaloguj, eHaslo,
          eLogin, ikonaAplikacji, podtytulLogin, stopkaLogin, tytulLogin);
    }
    // The numeric ID is turned into its resource name, such as package:id/entry, so the error
    // message names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
