/*
 * Wraps the activity_dodaj layout, whose root is a ScrollView, and exposes its 23 descendant views
 * as typed final fields: buttons, text inputs, spinners, switches and layouts. inflate creates the
 * tree from R.layout.activity_dodaj and hands it to bind, bind finds each id beneath the root, and
 * the private constructor stores the results. Nothing changes after construction, and an absent id
 * stops construction with an exception naming that id.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;

import pl.prirotia.app.R;

/**
 * Only bind can create an instance, since the constructor is private; each instance belongs to
 * exactly one inflated tree.
 */
public final class ActivityDodajBinding implements ViewBinding {
  /**
   * Root of the tree, exposed through getRoot; the public fields all point to views found beneath
   * it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAnuluj;

  @NonNull
  public final TextView btnPrywatne;

  @NonNull
  public final MaterialButton btnPrzejdzDoAplikacji;

  @NonNull
  public final TextView btnWspolneWidocznosc;

  @NonNull
  public final MaterialButton btnZapisz;

  @NonNull
  public final EditText eCoXDni;

  @NonNull
  public final EditText eData;

  @NonNull
  public final EditText eGodzina;

  @NonNull
  public final EditText eTekst;

  @NonNull
  public final TextView infoTrybOffline;

  @NonNull
  public final LinearLayout kontenerAlertZa;

  @NonNull
  public final LinearLayout layoutCoXDni;

  @NonNull
  public final LinearLayout layoutDodatkoweOpcje;

  @NonNull
  public final LinearLayout layoutEdycji;

  @NonNull
  public final LinearLayout layoutWidocznosc;

  @NonNull
  public final Spinner spinnerCykl;

  @NonNull
  public final Spinner spinnerInterwaly;

  @NonNull
  public final Spinner spinnerReguly;

  @NonNull
  public final MaterialSwitch switchAlertPrzed;

  @NonNull
  public final MaterialSwitch switchCykliczne;

  @NonNull
  public final MaterialSwitch switchWidocznosc;

  @NonNull
  public final TextView tytulAlertZa;

  @NonNull
  public final TextView tytulEkranu;

  /**
   * Stores the root and the 23 views in field order without checks of its own, relying on bind to
   * supply non-null views of matching types.
   */
  private ActivityDodajBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAnuluj,
      @NonNull TextView btnPrywatne, @NonNull MaterialButton btnPrzejdzDoAplikacji,
      @NonNull TextView btnWspolneWidocznosc, @NonNull MaterialButton btnZapisz,
      @NonNull EditText eCoXDni, @NonNull EditText eData, @NonNull EditText eGodzina,
      @NonNull EditText eTekst, @NonNull TextView infoTrybOffline,
      @NonNull LinearLayout kontenerAlertZa, @NonNull LinearLayout layoutCoXDni,
      @NonNull LinearLayout layoutDodatkoweOpcje, @NonNull LinearLayout layoutEdycji,
      @NonNull LinearLayout layoutWidocznosc, @NonNull Spinner spinnerCykl,
      @NonNull Spinner spinnerInterwaly, @NonNull Spinner spinnerReguly,
      @NonNull MaterialSwitch switchAlertPrzed, @NonNull MaterialSwitch switchCykliczne,
      @NonNull MaterialSwitch switchWidocznosc, @NonNull TextView tytulAlertZa,
      @NonNull TextView tytulEkranu) {
    this.rootView = rootView;
    this.btnAnuluj = btnAnuluj;
    this.btnPrywatne = btnPrywatne;
    this.btnPrzejdzDoAplikacji = btnPrzejdzDoAplikacji;
    this.btnWspolneWidocznosc = btnWspolneWidocznosc;
    this.btnZapisz = btnZapisz;
    this.eCoXDni = eCoXDni;
    this.eData = eData;
    this.eGodzina = eGodzina;
    this.eTekst = eTekst;
    this.infoTrybOffline = infoTrybOffline;
    this.kontenerAlertZa = kontenerAlertZa;
    this.layoutCoXDni = layoutCoXDni;
    this.layoutDodatkoweOpcje = layoutDodatkoweOpcje;
    this.layoutEdycji = layoutEdycji;
    this.layoutWidocznosc = layoutWidocznosc;
    this.spinnerCykl = spinnerCykl;
    this.spinnerInterwaly = spinnerInterwaly;
    this.spinnerReguly = spinnerReguly;
    this.switchAlertPrzed = switchAlertPrzed;
    this.switchCykliczne = switchCykliczne;
    this.switchWidocznosc = switchWidocznosc;
    this.tytulAlertZa = tytulAlertZa;
    this.tytulEkranu = tytulEkranu;
  }

  /**
   * Returns the root typed as ScrollView instead of the plain View declared by ViewBinding,
   * sparing callers a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the returned root has
   * no container and the caller decides where it goes.
   */
  @NonNull
  public static ActivityDodajBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDodajBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for building the root's layout parameters; the
    // false flag keeps the inflater from attaching, leaving that to addView so the root is not
    // added twice.
    View root = inflater.inflate(R.layout.activity_dodaj, parent, false);
    // Attaching needs a non-null parent; a null parent with attachToParent true fails at addView
    // with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after the optional attach, so a missing view leaves the root already added to parent
    // when bind throws.
    return bind(root);
  }

  /**
   * Walks the 23 ids in a fixed order and quits at the first one not found, so only that id is
   * reported: if e_data and tytul_ekranu are both absent, the message names e_data. The root must
   * be a ScrollView, checked by the cast only after all lookups succeed.
   */
  @NonNull
  public static ActivityDodajBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // A view found under this id but of a different type fails the assignment with
      // ClassCastException rather than leaving the block.
      id = R.id.btn_anuluj;
      MaterialButton btnAnuluj = ViewBindings.findChildViewById(rootView, id);
      if (btnAnuluj == null) {
        break missingId;
      }

      id = R.id.btn_prywatne;
      TextView btnPrywatne = ViewBindings.findChildViewById(rootView, id);
      if (btnPrywatne == null) {
        break missingId;
      }

      id = R.id.btn_przejdz_do_aplikacji;
      MaterialButton btnPrzejdzDoAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzejdzDoAplikacji == null) {
        break missingId;
      }

      id = R.id.btn_wspolne_widocznosc;
      TextView btnWspolneWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (btnWspolneWidocznosc == null) {
        break missingId;
      }

      id = R.id.btn_zapisz;
      MaterialButton btnZapisz = ViewBindings.findChildViewById(rootView, id);
      if (btnZapisz == null) {
        break missingId;
      }

      id = R.id.e_co_x_dni;
      EditText eCoXDni = ViewBindings.findChildViewById(rootView, id);
      if (eCoXDni == null) {
        break missingId;
      }

      id = R.id.e_data;
      EditText eData = ViewBindings.findChildViewById(rootView, id);
      if (eData == null) {
        break missingId;
      }

      id = R.id.e_godzina;
      EditText eGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eGodzina == null) {
        break missingId;
      }

      id = R.id.e_tekst;
      EditText eTekst = ViewBindings.findChildViewById(rootView, id);
      if (eTekst == null) {
        break missingId;
      }

      id = R.id.info_tryb_offline;
      TextView infoTrybOffline = ViewBindings.findChildViewById(rootView, id);
      if (infoTrybOffline == null) {
        break missingId;
      }

      id = R.id.kontener_alert_za;
      LinearLayout kontenerAlertZa = ViewBindings.findChildViewById(rootView, id);
      if (kontenerAlertZa == null) {
        break missingId;
      }

      id = R.id.layout_co_x_dni;
      LinearLayout layoutCoXDni = ViewBindings.findChildViewById(rootView, id);
      if (layoutCoXDni == null) {
        break missingId;
      }

      id = R.id.layout_dodatkowe_opcje;
      LinearLayout layoutDodatkoweOpcje = ViewBindings.findChildViewById(rootView, id);
      if (layoutDodatkoweOpcje == null) {
        break missingId;
      }

      id = R.id.layout_edycji;
      LinearLayout layoutEdycji = ViewBindings.findChildViewById(rootView, id);
      if (layoutEdycji == null) {
        break missingId;
      }

      id = R.id.layout_widocznosc;
      LinearLayout layoutWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (layoutWidocznosc == null) {
        break missingId;
      }

      // The spinner lookups only fetch the widgets; no adapter or selection is set on them here.
      id = R.id.spinner_cykl;
      Spinner spinnerCykl = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCykl == null) {
        break missingId;
      }

      id = R.id.spinner_interwaly;
      Spinner spinnerInterwaly = ViewBindings.findChildViewById(rootView, id);
      if (spinnerInterwaly == null) {
        break missingId;
      }

      id = R.id.spinner_reguly;
      Spinner spinnerReguly = ViewBindings.findChildViewById(rootView, id);
      if (spinnerReguly == null) {
        break missingId;
      }

      // The switches are only located here; their checked state is left as the layout defines it.
      id = R.id.switch_alert_przed;
      MaterialSwitch switchAlertPrzed = ViewBindings.findChildViewById(rootView, id);
      if (switchAlertPrzed == null) {
        break missingId;
      }

      id = R.id.switch_cykliczne;
      MaterialSwitch switchCykliczne = ViewBindings.findChildViewById(rootView, id);
      if (switchCykliczne == null) {
        break missingId;
      }

      id = R.id.switch_widocznosc;
      MaterialSwitch switchWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (switchWidocznosc == null) {
        break missingId;
      }

      id = R.id.tytul_alert_za;
      TextView tytulAlertZa = ViewBindings.findChildViewById(rootView, id);
      if (tytulAlertZa == null) {
        break missingId;
      }

      id = R.id.tytul_ekranu;
      TextView tytulEkranu = ViewBindings.findChildViewById(rootView, id);
      if (tytulEkranu == null) {
        break missingId;
      }

      // Reached only with every local non-null. Several arguments share a type, so the order must
      // match the constructor exactly; a swapped pair would compile yet bind fields to the wrong
      // views.
      return new ActivityDodajBinding((ScrollView) rootView, btnAnuluj, btnPrywatne,
          btnPrzejdzDoAplikacji, btnWspolneWidocznosc, btnZapisz, eCoXDni, eData, eGodzina, eTekst,
          infoTrybOffline, kontenerAlertZa, layoutCoXDni, layoutDodatkoweOpcje, layoutEdycji,
          layoutWidocznosc, spinnerCykl, spinnerInterwaly, spinnerReguly, switchAlertPrzed,
          switchCykliczne, switchWidocznosc, tytulAlertZa, tytulEkranu);
    }
    // Converts the numeric id into its package:type/name string, for example
    // "pl.prirotia.app:id/e_data" when e_data is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break out of missingId, so id still holds the first absent id; a call
    // from inflate passes this exception on to its caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
