/*
 * Wraps one inflated activity_szczegoly view tree and exposes its twenty-two required child views
 * as final, typed public fields. The two inflate overloads build the tree and both pass it to
 * bind. bind resolves each ID under the root one at a time, then hands every result to the private
 * constructor. A caller can get an instance only through inflate or bind, and gets either every
 * reference or an exception. getRoot returns the ScrollView that holds the whole tree.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import pl.prirotia.app.R;

/**
 * Typed references for the activity_szczegoly layout, whose root is a ScrollView. All fields are
 * non-null once bind returns, because bind throws instead of building a partial instance.
 */
public final class ActivitySzczegolyBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field below is final and set once by the constructor. A binding therefore keeps
   * pointing at the views of the tree it was built from, and inflating again yields a new binding
   * rather than updating this one.
   */
  @NonNull
  public final MaterialButton btnDodajTermin;

  @NonNull
  public final MaterialButton btnNotatkaGlosowa;

  @NonNull
  public final MaterialButton btnOkPulpit;

  @NonNull
  public final MaterialButton btnPrzypomnijPrzed;

  @NonNull
  public final MaterialButton btnPrzypomnijZa;

  @NonNull
  public final MaterialButton btnPrzywroc;

  @NonNull
  public final MaterialButton btnSnooze;

  @NonNull
  public final MaterialButton btnUsun;

  @NonNull
  public final MaterialButton btnWspolpraca;

  @NonNull
  public final MaterialButton btnWyslijKomentarz;

  @NonNull
  public final MaterialButton btnZrobione;

  /**
   * Typed as a plain EditText, so without a cast a caller has only the EditText API for reading or
   * changing its text.
   */
  @NonNull
  public final EditText etNowyKomentarz;

  /**
   * Both containers are typed LinearLayout, so callers can add, remove or count child views
   * directly; bind checks only that the containers exist, not what they hold.
   */
  @NonNull
  public final LinearLayout kontenerKomentarze;

  @NonNull
  public final LinearLayout kontenerPrzypomnienia;

  /**
   * This is the only two-state control in the layout; its checked state lives in the view and is
   * not mirrored by any field here.
   */
  @NonNull
  public final MaterialSwitch switchSzczWidocznosc;

  @NonNull
  public final TextView txtAutor;

  @NonNull
  public final TextView txtBrakKomentarzy;

  @NonNull
  public final TextView txtTermin;

  @NonNull
  public final TextView txtTytul;

  @NonNull
  public final TextView txtUtworzono;

  @NonNull
  public final TextView txtZrobionePrzez;

  @NonNull
  public final TextView tytulKomentarze;

  /**
   * Private, so bind is the only way in. The argument order matches the field order and the lookup
   * order in bind, so a view added to the layout needs a parameter, a field and a lookup kept in
   * step.
   */
  private ActivitySzczegolyBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnDodajTermin, @NonNull MaterialButton btnNotatkaGlosowa,
      @NonNull MaterialButton btnOkPulpit, @NonNull MaterialButton btnPrzypomnijPrzed,
      @NonNull MaterialButton btnPrzypomnijZa, @NonNull MaterialButton btnPrzywroc,
      @NonNull MaterialButton btnSnooze, @NonNull MaterialButton btnUsun,
      @NonNull MaterialButton btnWspolpraca, @NonNull MaterialButton btnWyslijKomentarz,
      @NonNull MaterialButton btnZrobione, @NonNull EditText etNowyKomentarz,
      @NonNull LinearLayout kontenerKomentarze, @NonNull LinearLayout kontenerPrzypomnienia,
      @NonNull MaterialSwitch switchSzczWidocznosc, @NonNull TextView txtAutor,
      @NonNull TextView txtBrakKomentarzy, @NonNull TextView txtTermin, @NonNull TextView txtTytul,
      @NonNull TextView txtUtworzono, @NonNull TextView txtZrobionePrzez,
      @NonNull TextView tytulKomentarze) {
    this.rootView = rootView;
    this.btnDodajTermin = btnDodajTermin;
    this.btnNotatkaGlosowa = btnNotatkaGlosowa;
    this.btnOkPulpit = btnOkPulpit;
    this.btnPrzypomnijPrzed = btnPrzypomnijPrzed;
    this.btnPrzypomnijZa = btnPrzypomnijZa;
    this.btnPrzywroc = btnPrzywroc;
    this.btnSnooze = btnSnooze;
    this.btnUsun = btnUsun;
    this.btnWspolpraca = btnWspolpraca;
    this.btnWyslijKomentarz = btnWyslijKomentarz;
    this.btnZrobione = btnZrobione;
    this.etNowyKomentarz = etNowyKomentarz;
    this.kontenerKomentarze = kontenerKomentarze;
    this.kontenerPrzypomnienia = kontenerPrzypomnienia;
    this.switchSzczWidocznosc = switchSzczWidocznosc;
    this.txtAutor = txtAutor;
    this.txtBrakKomentarzy = txtBrakKomentarzy;
    this.txtTermin = txtTermin;
    this.txtTytul = txtTytul;
    this.txtUtworzono = txtUtworzono;
    this.txtZrobionePrzez = txtZrobionePrzez;
    this.tytulKomentarze = tytulKomentarze;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView instance on every call; the binding holds no state beyond its
    // view references.
    return rootView;
  }

  @NonNull
  public static ActivitySzczegolyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has no ViewGroup to build layout params from, so layout_
    // attributes on the root tag are dropped until the view is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySzczegolyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the new root itself rather than the
    // parent, and bind depends on receiving that root.
    View root = inflater.inflate(R.layout.activity_szczegoly, parent, false);
    // When attachToParent is true, parent must be non-null; the view is appended as the last child
    // and keeps the params generated from that parent during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so an exception from bind leaves the view already added to
    // the parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere, as long as its root is a ScrollView and every ID
   * below lies under it. IDs are matched among the root's descendants, not on the root itself.
   */
  @NonNull
  public static ActivitySzczegolyBinding bind(@NonNull View rootView) {
    // Lookups stop at the first missing view; id then names it in the exception message.
    int id;
    // The labelled block acts as a forward jump: every failed lookup breaks out to the throw
    // below, and only a complete set of views reaches the return inside it.
    missingId: {
      id = R.id.btn_dodaj_termin;
      MaterialButton btnDodajTermin = ViewBindings.findChildViewById(rootView, id);
      if (btnDodajTermin == null) {
        break missingId;
      }

      id = R.id.btn_notatka_glosowa;
      MaterialButton btnNotatkaGlosowa = ViewBindings.findChildViewById(rootView, id);
      if (btnNotatkaGlosowa == null) {
        break missingId;
      }

      id = R.id.btn_ok_pulpit;
      MaterialButton btnOkPulpit = ViewBindings.findChildViewById(rootView, id);
      if (btnOkPulpit == null) {
        break missingId;
      }

      id = R.id.btn_przypomnij_przed;
      MaterialButton btnPrzypomnijPrzed = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzypomnijPrzed == null) {
        break missingId;
      }

      id = R.id.btn_przypomnij_za;
      MaterialButton btnPrzypomnijZa = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzypomnijZa == null) {
        break missingId;
      }

      id = R.id.btn_przywroc;
      MaterialButton btnPrzywroc = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzywroc == null) {
        break missingId;
      }

      id = R.id.btn_snooze;
      MaterialButton btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = R.id.btn_usun;
      MaterialButton btnUsun = ViewBindings.findChildViewById(rootView, id);
      if (btnUsun == null) {
        break missingId;
      }

      id = R.id.btn_wspolpraca;
      MaterialButton btnWspolpraca = ViewBindings.findChildViewById(rootView, id);
      if (btnWspolpraca == null) {
        break missingId;
      }

      id = R.id.btn_wyslij_komentarz;
      MaterialButton btnWyslijKomentarz = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslijKomentarz == null) {
        break missingId;
      }

      id = R.id.btn_zrobione;
      MaterialButton btnZrobione = ViewBindings.findChildViewById(rootView, id);
      if (btnZrobione == null) {
        break missingId;
      }

      id = R.id.et_nowy_komentarz;
      EditText etNowyKomentarz = ViewBindings.findChildViewById(rootView, id);
      if (etNowyKomentarz == null) {
        break missingId;
      }

      id = R.id.kontener_komentarze;
      LinearLayout kontenerKomentarze = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKomentarze == null) {
        break missingId;
      }

      id = R.id.kontener_przypomnienia;
      LinearLayout kontenerPrzypomnienia = ViewBindings.findChildViewById(rootView, id);
      if (kontenerPrzypomnienia == null) {
        break missingId;
      }

      id = R.id.switch_szcz_widocznosc;
      MaterialSwitch switchSzczWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (switchSzczWidocznosc == null) {
        break missingId;
      }

      id = R.id.txt_autor;
      TextView txtAutor = ViewBindings.findChildViewById(rootView, id);
      if (txtAutor == null) {
        break missingId;
      }

      id = R.id.txt_brak_komentarzy;
      TextView txtBrakKomentarzy = ViewBindings.findChildViewById(rootView, id);
      if (txtBrakKomentarzy == null) {
        break missingId;
      }

      id = R.id.txt_termin;
      TextView txtTermin = ViewBindings.findChildViewById(rootView, id);
      if (txtTermin == null) {
        break missingId;
      }

      id = R.id.txt_tytul;
      TextView txtTytul = ViewBindings.findChildViewById(rootView, id);
      if (txtTytul == null) {
        break missingId;
      }

      id = R.id.txt_utworzono;
      TextView txtUtworzono = ViewBindings.findChildViewById(rootView, id);
      if (txtUtworzono == null) {
        break missingId;
      }

      id = R.id.txt_zrobione_przez;
      TextView txtZrobionePrzez = ViewBindings.findChildViewById(rootView, id);
      if (txtZrobionePrzez == null) {
        break missingId;
      }

      id = R.id.tytul_komentarze;
      TextView tytulKomentarze = ViewBindings.findChildViewById(rootView, id);
      if (tytulKomentarze == null) {
        break missingId;
      }

      // The cast is checked only at run time, so a root of any other type throws
      // ClassCastException here, after every lookup has already succeeded.
      return new ActivitySzczegolyBinding((ScrollView) rootView, btnDodajTermin, btnNotatkaGlosowa,
          btnOkPulpit, btnPrzypomnijPrzed, btnPrzypomnijZa, btnPrzywroc, btnSnooze, btnUsun,
          btnWspolpraca, btnWyslijKomentarz, btnZrobione, etNowyKomentarz, kontenerKomentarze,
          kontenerPrzypomnienia, switchSzczWidocznosc, txtAutor, txtBrakKomentarzy, txtTermin,
          txtTytul, txtUtworzono, txtZrobionePrzez, tytulKomentarze);
    }
    // getResourceName returns the package:type/entry form; if txt_tytul were the first view
    // missing, the text would be pl.prirotia.app:id/txt_tytul.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return contract on every path that
    // ends normally.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
