/*
 * Gives typed access to the views of the activity_zgloszenie_nowe layout: a back control, three
 * MaterialButtons whose ids start with btn_typ, a send button, two EditTexts and a TextView.
 * Callers either inflate the layout or hand an existing root to bind. bind finds each child in
 * turn and builds the instance only when none of the eight is missing. Otherwise it throws a
 * NullPointerException naming the first id it could not find.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.prirotia.app.R;

public final class ActivityZgloszenieNoweBinding implements ViewBinding {
  /**
   * bind casts the root to ScrollView, so the layout's top element must be one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnTypBlad;

  @NonNull
  public final MaterialButton btnTypInne;

  @NonNull
  public final MaterialButton btnTypPropozycja;

  @NonNull
  public final MaterialButton btnWyslij;

  @NonNull
  public final EditText eTresc;

  @NonNull
  public final EditText eTytul;

  @NonNull
  public final TextView komunikat;

  /**
   * Private, so every instance comes from bind with all eight views already found.
   */
  private ActivityZgloszenieNoweBinding(@NonNull ScrollView rootView, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnTypBlad, @NonNull MaterialButton btnTypInne,
      @NonNull MaterialButton btnTypPropozycja, @NonNull MaterialButton btnWyslij,
      @NonNull EditText eTresc, @NonNull EditText eTytul, @NonNull TextView komunikat) {
    this.rootView = rootView;
    this.btnPowrot = btnPowrot;
    this.btnTypBlad = btnTypBlad;
    this.btnTypInne = btnTypInne;
    this.btnTypPropozycja = btnTypPropozycja;
    this.btnWyslij = btnWyslij;
    this.eTresc = eTresc;
    this.eTytul = eTytul;
    this.komunikat = komunikat;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument inflate with a null parent and no attach.
   */
  @NonNull
  public static ActivityZgloszenieNoweBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZgloszenieNoweBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; when attachToParent is true, parent must not be null, because
    // addView is then called on it directly.
    View root = inflater.inflate(R.layout.activity_zgloszenie_nowe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the attach, so a layout that lacks a child can leave its root added to
    // parent while the call still throws.
    return bind(root);
  }

  @NonNull
  public static ActivityZgloszenieNoweBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // The lookup order decides which id is reported; with e_tresc and komunikat both absent, the
    // five earlier lookups pass and the message names e_tresc.
    missingId: {
      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_typ_blad;
      MaterialButton btnTypBlad = ViewBindings.findChildViewById(rootView, id);
      if (btnTypBlad == null) {
        break missingId;
      }

      id = R.id.btn_typ_inne;
      MaterialButton btnTypInne = ViewBindings.findChildViewById(rootView, id);
      if (btnTypInne == null) {
        break missingId;
      }

      id = R.id.btn_typ_propozycja;
      MaterialButton btnTypPropozycja = ViewBindings.findChildViewById(rootView, id);
      if (btnTypPropozycja == null) {
        break missingId;
      }

      id = R.id.btn_wyslij;
      MaterialButton btnWyslij = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslij == null) {
        break missingId;
      }

      id = R.id.e_tresc;
      EditText eTresc = ViewBindings.findChildViewById(rootView, id);
      if (eTresc == null) {
        break missingId;
      }

      id = R.id.e_tytul;
      EditText eTytul = ViewBindings.findChildViewById(rootView, id);
      if (eTytul == null) {
        break missingId;
      }

      id = R.id.komunikat;
      TextView komunikat = ViewBindings.findChildViewById(rootView, id);
      if (komunikat == null) {
        break missingId;
      }

      // The cast to ScrollView runs after every lookup succeeds, so a root of the wrong type
      // throws ClassCastException instead.
      return new ActivityZgloszenieNoweBinding((ScrollView) rootView, btnPowrot, btnTypBlad,
          btnTypInne, btnTypPropozycja, btnWyslij, eTresc, eTytul, komunikat);
    }
    // getResourceName gives the id's full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
