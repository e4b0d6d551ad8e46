/*
 * Holds the inflated activity_ustawienia tree and one final, typed public field per required child
 * view, so the settings code reaches every control without findViewById or casts. Either inflate
 * overload builds the tree and passes its root to bind. bind resolves each ID in turn beneath that
 * root and then calls the private constructor with every result. An absent ID ends bind with an
 * exception naming it, and a root that is not a ScrollView fails at the final cast. The instance
 * keeps no state beyond these references.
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
 * Typed references for the activity_ustawienia layout. The 49 fields are all non-null once bind
 * returns, since bind throws rather than build an instance with a view missing.
 */
public final class ActivityUstawieniaBinding implements ViewBinding {
  /**
   * Not looked up by ID like the public fields: it is the view passed to bind, cast to ScrollView,
   * and it is reached only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;


  /**
   * These three digest fields are typed as TextView despite the btn prefix. The field type follows
   * the tag in the layout, so only TextView methods are reachable on them, unlike the
   * MaterialButton fields beside them.
   */
  @NonNull
  public final TextView btnDigestDniRobocze;

  @NonNull
  public final TextView btnDigestDzis;

  @NonNull
  public final TextView btnDigestTydzien;

  /**
   * These two and the other MaterialButton fields expose icon, stroke and corner settings
   * directly. If the layout tag for one of them is changed to another widget, bind fails at that
   * lookup rather than at some later use.
   */
  @NonNull
  public final MaterialButton btnIleMinus;

  @NonNull
  public final MaterialButton btnIlePlus;

  /**
   * btnIntDodaj and btnRegDodaj share prefixes with the eIntLiczba/spinnerIntJednostka and
   * eRegLiczba/spinnerRegJednostka fields. The binding itself links none of them, so reading a
   * number and its unit together is the caller's job.
   */
  @NonNull
  public final MaterialButton btnIntDodaj;

  @NonNull
  public final MaterialButton btnPomoc;

  /**
   * The btn_powrot ID is a TextView here, as on the statistics screen, while the profile
   * binding holds an ImageView under the same ID.
   */
  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnRegDodaj;

  /**
   * The three style buttons are MaterialButtons because the settings code recolours their
   * outline through setStrokeColorResource and strokeColor.
   */
  @NonNull
  public final MaterialButton btnStylDuzy;

  @NonNull
  public final MaterialButton btnStylKompaktowy;

  @NonNull
  public final MaterialButton btnStylStandardowy;

  /**
   * The four btnWidgetWidok fields and the four btnWidok fields after them are independent
   * TextViews with separate IDs. Nothing here groups them, so any state shared across a group must
   * be kept by the code that uses the binding.
   */
  @NonNull
  public final TextView btnWidgetWidokAktywne;

  @NonNull
  public final TextView btnWidgetWidokDzis;

  @NonNull
  public final TextView btnWidgetWidokNajblizsze;

  @NonNull
  public final TextView btnWidgetWidokTydzien;

  @NonNull
  public final TextView btnWidokAktywne;

  @NonNull
  public final TextView btnWidokDzis;

  @NonNull
  public final TextView btnWidokTydzien;

  @NonNull
  public final TextView btnWidokWszystkie;

  /**
   * btnWyloguj, btnZapiszProfil, btnZapros and the two btnZgloszenia fields are MaterialButtons,
   * so their enabled state, text and icon can be set without casting.
   */
  @NonNull
  public final MaterialButton btnWyloguj;

  @NonNull
  public final MaterialButton btnZapiszProfil;

  @NonNull
  public final MaterialButton btnZapros;

  @NonNull
  public final MaterialButton btnZgloszenia;

  @NonNull
  public final MaterialButton btnZgloszenieNowe;

  /**
   * The eight EditText fields hand back the raw widgets and the binding does no parsing. Turning
   * their text into numbers or times, and handling an empty or malformed entry, falls entirely on
   * the caller.
   */
  @NonNull
  public final EditText eDigestGodzina;

  @NonNull
  public final EditText eDomyslnaGodzina;

  @NonNull
  public final EditText eIntLiczba;

  @NonNull
  public final EditText eLoginZaproszenie;

  @NonNull
  public final EditText eProfilEmail;

  @NonNull
  public final EditText eProfilImie;

  @NonNull
  public final EditText eRegLiczba;

  /**
   * Like the other EditTexts, eSesjaAndroidDni is unconstrained at this level; any limit on what
   * may be entered comes from the layout attributes or the caller.
   */
  @NonNull
  public final EditText eSesjaAndroidDni;

  /**
   * komunikatProfil and komunikatWspolpraca are plain TextViews. The binding sets no view state,
   * so whatever text or visibility they show comes from the caller.
   */
  @NonNull
  public final TextView komunikatProfil;

  @NonNull
  public final TextView komunikatWspolpraca;

  /**
   * The four containers are LinearLayouts, so rows can be added or removed without a cast. Views
   * added this way at run time get no field here and must be reached through their container.
   */
  @NonNull
  public final LinearLayout kontenerInterwaly;

  @NonNull
  public final LinearLayout kontenerReguly;

  @NonNull
  public final LinearLayout kontenerRelacje;

  @NonNull
  public final LinearLayout kontenerZaproszenia;

  /**
   * Same type as the containers but bound on its own, so it can be changed as one block, for
   * example its visibility, without touching each view inside it.
   */
  @NonNull
  public final LinearLayout layoutDigestOpcje;

  /**
   * Plain Spinners: the binding sets no adapter or selection, so both come from the layout or from
   * the caller.
   */
  @NonNull
  public final Spinner spinnerIntJednostka;

  @NonNull
  public final Spinner spinnerRegJednostka;

  /**
   * MaterialSwitch is a CompoundButton, so setOnCheckedChangeListener and isChecked work as on
   * any switch.
   */
  @NonNull
  public final MaterialSwitch swDigest;

  /**
   * The second MaterialSwitch; like swDigest, it starts in whatever checked state the layout
   * declares.
   */
  @NonNull
  public final MaterialSwitch swPokazujDate;

  /**
   * The remaining fields are display-only TextViews. txtStylOpis and txtWidgetWidokOpis share
   * prefixes with the style and widget-view groups above but are bound separately from them.
   */
  @NonNull
  public final TextView txtIleWartosc;

  @NonNull
  public final TextView txtStylOpis;

  @NonNull
  public final TextView txtWidgetWidokOpis;

  /**
   * tytulRelacje and tytulZaproszenia are bound apart from kontenerRelacje and
   * kontenerZaproszenia, so a caller can change a title without reaching into its container.
   */
  @NonNull
  public final TextView tytulRelacje;

  @NonNull
  public final TextView tytulZaproszenia;

  /**
   * Parameters follow the fields' alphabetical order, which is also the lookup order in bind.
   * Adding a view therefore means a field, a parameter, an assignment and a lookup, each in the
   * same position.
   */
  private ActivityUstawieniaBinding(@NonNull ScrollView rootView,
      @NonNull TextView btnDigestDniRobocze, @NonNull TextView btnDigestDzis,
      @NonNull TextView btnDigestTydzien, @NonNull MaterialButton btnIleMinus,
      @NonNull MaterialButton btnIlePlus, @NonNull MaterialButton btnIntDodaj,
      @NonNull MaterialButton btnPomoc, @NonNull TextView btnPowrot,
      @NonNull MaterialButton btnRegDodaj, @NonNull MaterialButton btnStylDuzy,
      @NonNull MaterialButton btnStylKompaktowy, @NonNull MaterialButton btnStylStandardowy,
      @NonNull TextView btnWidgetWidokAktywne, @NonNull TextView btnWidgetWidokDzis,
      @NonNull TextView btnWidgetWidokNajblizsze, @NonNull TextView btnWidgetWidokTydzien,
      @NonNull TextView btnWidokAktywne, @NonNull TextView btnWidokDzis,
      @NonNull TextView btnWidokTydzien, @NonNull TextView btnWidokWszystkie,
      @NonNull MaterialButton btnWyloguj, @NonNull MaterialButton btnZapiszProfil,
      @NonNull MaterialButton btnZapros, @NonNull MaterialButton btnZgloszenia,
      @NonNull MaterialButton btnZgloszenieNowe, @NonNull EditText eDigestGodzina,
      @NonNull EditText eDomyslnaGodzina, @NonNull EditText eIntLiczba,
      @NonNull EditText eLoginZaproszenie, @NonNull EditText eProfilEmail,
      @NonNull EditText eProfilImie, @NonNull EditText eRegLiczba,
      @NonNull EditText eSesjaAndroidDni, @NonNull TextView komunikatProfil,
      @NonNull TextView komunikatWspolpraca, @NonNull LinearLayout kontenerInterwaly,
      @NonNull LinearLayout kontenerReguly, @NonNull LinearLayout kontenerRelacje,
      @NonNull LinearLayout kontenerZaproszenia, @NonNull LinearLayout layoutDigestOpcje,
      @NonNull Spinner spinnerIntJednostka, @NonNull Spinner spinnerRegJednostka,
      @NonNull MaterialSwitch swDigest, @NonNull MaterialSwitch swPokazujDate,
      @NonNull TextView txtIleWartosc, @NonNull TextView txtStylOpis,
      @NonNull TextView txtWidgetWidokOpis, @NonNull TextView tytulRelacje,
      @NonNull TextView tytulZaproszenia) {
    // Only assignments happen here: no listener, text or checked state is set, so each view starts
    // exactly as inflation left it.
    this.rootView = rootView;
    this.btnDigestDniRobocze = btnDigestDniRobocze;
    this.btnDigestDzis = btnDigestDzis;
    this.btnDigestTydzien = btnDigestTydzien;
    this.btnIleMinus = btnIleMinus;
    this.btnIlePlus = btnIlePlus;
    this.btnIntDodaj = btnIntDodaj;
    this.btnPomoc = btnPomoc;
    this.btnPowrot = btnPowrot;
    this.btnRegDodaj = btnRegDodaj;
    this.btnStylDuzy = btnStylDuzy;
    this.btnStylKompaktowy = btnStylKompaktowy;
    this.btnStylStandardowy = btnStylStandardowy;
    this.btnWidgetWidokAktywne = btnWidgetWidokAktywne;
    this.btnWidgetWidokDzis = btnWidgetWidokDzis;
    this.btnWidgetWidokNajblizsze = btnWidgetWidokNajblizsze;
    this.btnWidgetWidokTydzien = btnWidgetWidokTydzien;
    this.btnWidokAktywne = btnWidokAktywne;
    this.btnWidokDzis = btnWidokDzis;
    this.btnWidokTydzien = btnWidokTydzien;
    this.btnWidokWszystkie = btnWidokWszystkie;
    this.btnWyloguj = btnWyloguj;
    this.btnZapiszProfil = btnZapiszProfil;
    this.btnZapros = btnZapros;
    this.btnZgloszenia = btnZgloszenia;
    this.btnZgloszenieNowe = btnZgloszenieNowe;
    this.eDigestGodzina = eDigestGodzina;
    this.eDomyslnaGodzina = eDomyslnaGodzina;
    this.eIntLiczba = eIntLiczba;
    this.eLoginZaproszenie = eLoginZaproszenie;
    this.eProfilEmail = eProfilEmail;
    this.eProfilImie = eProfilImie;
    this.eRegLiczba = eRegLiczba;
    this.eSesjaAndroidDni = eSesjaAndroidDni;
    this.komunikatProfil = komunikatProfil;
    this.komunikatWspolpraca = komunikatWspolpraca;
    this.kontenerInterwaly = kontenerInterwaly;
    this.kontenerReguly = kontenerReguly;
    this.kontenerRelacje = kontenerRelacje;
    this.kontenerZaproszenia = kontenerZaproszenia;
    this.layoutDigestOpcje = layoutDigestOpcje;
    this.spinnerIntJednostka = spinnerIntJednostka;
    this.spinnerRegJednostka = spinnerRegJednostka;
    this.swDigest = swDigest;
    this.swPokazujDate = swPokazujDate;
    this.txtIleWartosc = txtIleWartosc;
    this.txtStylOpis = txtStylOpis;
    this.txtWidgetWidokOpis = txtWidgetWidokOpis;
    this.tytulRelacje = tytulRelacje;
    this.tytulZaproszenia = tytulZaproszenia;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Narrows the ViewBinding return type to ScrollView and returns the same instance every time.
    return rootView;
  }

  @NonNull
  public static ActivityUstawieniaBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent no layout params can be built for the root, so layout_ attributes on its
    // tag take effect only once it is added to a parent.
    return inflate(inflater, null, false);
  }

  /**
   * Both overloads end in bind, so the same ID checks and root-type check apply whichever one is
   * called.
   */
  @NonNull
  public static ActivityUstawieniaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is decided below.
    View root = inflater.inflate(R.layout.activity_ustawienia, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      // The root is appended as the parent's last child and keeps the params inflate generated
      // from that parent.
      parent.addView(root);
    }
    // bind runs after the attach, so when it throws, the tree has already been added to the
    // parent.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a ScrollView, however it was inflated. IDs are searched among
   * the root's descendants only, so a view carrying one of these IDs on the root itself is not
   * found.
   */
  @NonNull
  public static ActivityUstawieniaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order and leave the block at the first null, with id still set to
    // that view's ID so that the exception can name it.
    missingId: {
      id = R.id.btn_digest_dni_robocze;
      // The generic lookup result is cast to the local's type on assignment. If the layout tag
      // behind this ID is not a TextView or a subclass of one, bind throws ClassCastException here
      // instead of returning.
      TextView btnDigestDniRobocze = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestDniRobocze == null) {
        break missingId;
      }

      id = R.id.btn_digest_dzis;
      TextView btnDigestDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestDzis == null) {
        break missingId;
      }

      id = R.id.btn_digest_tydzien;
      TextView btnDigestTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnDigestTydzien == null) {
        break missingId;
      }

      id = R.id.btn_ile_minus;
      MaterialButton btnIleMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnIleMinus == null) {
        break missingId;
      }

      id = R.id.btn_ile_plus;
      MaterialButton btnIlePlus = ViewBindings.findChildViewById(rootView, id);
      if (btnIlePlus == null) {
        break missingId;
      }

      id = R.id.btn_int_dodaj;
      MaterialButton btnIntDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnIntDodaj == null) {
        break missingId;
      }

      id = R.id.btn_pomoc;
      MaterialButton btnPomoc = ViewBindings.findChildViewById(rootView, id);
      if (btnPomoc == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_reg_dodaj;
      MaterialButton btnRegDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnRegDodaj == null) {
        break missingId;
      }

      id = R.id.btn_styl_duzy;
      MaterialButton btnStylDuzy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylDuzy == null) {
        break missingId;
      }

      id = R.id.btn_styl_kompaktowy;
      MaterialButton btnStylKompaktowy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylKompaktowy == null) {
        break missingId;
      }

      id = R.id.btn_styl_standardowy;
      MaterialButton btnStylStandardowy = ViewBindings.findChildViewById(rootView, id);
      if (btnStylStandardowy == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_aktywne;
      TextView btnWidgetWidokAktywne = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokAktywne == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_dzis;
      TextView btnWidgetWidokDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokDzis == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_najblizsze;
      TextView btnWidgetWidokNajblizsze = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokNajblizsze == null) {
        break missingId;
      }

      id = R.id.btn_widget_widok_tydzien;
      TextView btnWidgetWidokTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnWidgetWidokTydzien == null) {
        break missingId;
      }

      id = R.id.btn_widok_aktywne;
      TextView btnWidokAktywne = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokAktywne == null) {
        break missingId;
      }

      id = R.id.btn_widok_dzis;
      TextView btnWidokDzis = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokDzis == null) {
        break missingId;
      }

      id = R.id.btn_widok_tydzien;
      TextView btnWidokTydzien = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokTydzien == null) {
        break missingId;
      }

      id = R.id.btn_widok_wszystkie;
      TextView btnWidokWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (btnWidokWszystkie == null) {
        break missingId;
      }

      id = R.id.btn_wyloguj;
      MaterialButton btnWyloguj = ViewBindings.findChildViewById(rootView, id);
      if (btnWyloguj == null) {
        break missingId;
      }

      id = R.id.btn_zapisz_profil;
      MaterialButton btnZapiszProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnZapiszProfil == null) {
        break missingId;
      }

      id = R.id.btn_zapros;
      MaterialButton btnZapros = ViewBindings.findChildViewById(rootView, id);
      if (btnZapros == null) {
        break missingId;
      }

      id = R.id.btn_zgloszenia;
      MaterialButton btnZgloszenia = ViewBindings.findChildViewById(rootView, id);
      if (btnZgloszenia == null) {
        break missingId;
      }

      id = R.id.btn_zgloszenie_nowe;
      MaterialButton btnZgloszenieNowe = ViewBindings.findChildViewById(rootView, id);
      if (btnZgloszenieNowe == null) {
        break missingId;
      }

      id = R.id.e_digest_godzina;
      EditText eDigestGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eDigestGodzina == null) {
        break missingId;
      }

      id = R.id.e_domyslna_godzina;
      EditText eDomyslnaGodzina = ViewBindings.findChildViewById(rootView, id);
      if (eDomyslnaGodzina == null) {
        break missingId;
      }

      id = R.id.e_int_liczba;
      EditText eIntLiczba = ViewBindings.findChildViewById(rootView, id);
      if (eIntLiczba == null) {
        break missingId;
      }

      id = R.id.e_login_zaproszenie;
      EditText eLoginZaproszenie = ViewBindings.findChildViewById(rootView, id);
      if (eLoginZaproszenie == null) {
        break missingId;
      }

      id = R.id.e_profil_email;
      EditText eProfilEmail = ViewBindings.findChildViewById(rootView, id);
      if (eProfilEmail == null) {
        break missingId;
      }

      id = R.id.e_profil_imie;
      EditText eProfilImie = ViewBindings.findChildViewById(rootView, id);
      if (eProfilImie == null) {
        break missingId;
      }

      id = R.id.e_reg_liczba;
      EditText eRegLiczba = ViewBindings.findChildViewById(rootView, id);
      if (eRegLiczba == null) {
        break missingId;
      }

      id = R.id.e_sesja_android_dni;
      EditText eSesjaAndroidDni = ViewBindings.findChildViewById(rootView, id);
      if (eSesjaAndroidDni == null) {
        break missingId;
      }

      id = R.id.komunikat_profil;
      TextView komunikatProfil = ViewBindings.findChildViewById(rootView, id);
      if (komunikatProfil == null) {
        break missingId;
      }

      id = R.id.komunikat_wspolpraca;
      TextView komunikatWspolpraca = ViewBindings.findChildViewById(rootView, id);
      if (komunikatWspolpraca == null) {
        break missingId;
      }

      id = R.id.kontener_interwaly;
      LinearLayout kontenerInterwaly = ViewBindings.findChildViewById(rootView, id);
      if (kontenerInterwaly == null) {
        break missingId;
      }

      id = R.id.kontener_reguly;
      LinearLayout kontenerReguly = ViewBindings.findChildViewById(rootView, id);
      if (kontenerReguly == null) {
        break missingId;
      }

      id = R.id.kontener_relacje;
      LinearLayout kontenerRelacje = ViewBindings.findChildViewById(rootView, id);
      if (kontenerRelacje == null) {
        break missingId;
      }

      id = R.id.kontener_zaproszenia;
      LinearLayout kontenerZaproszenia = ViewBindings.findChildViewById(rootView, id);
      if (kontenerZaproszenia == null) {
        break missingId;
      }

      id = R.id.layout_digest_opcje;
      LinearLayout layoutDigestOpcje = ViewBindings.findChildViewById(rootView, id);
      if (layoutDigestOpcje == null) {
        break missingId;
      }

      id = R.id.spinner_int_jednostka;
      Spinner spinnerIntJednostka = ViewBindings.findChildViewById(rootView, id);
      if (spinnerIntJednostka == null) {
        break missingId;
      }

      id = R.id.spinner_reg_jednostka;
      Spinner spinnerRegJednostka = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRegJednostka == null) {
        break missingId;
      }

      id = R.id.sw_digest;
      MaterialSwitch swDigest = ViewBindings.findChildViewById(rootView, id);
      if (swDigest == null) {
        break missingId;
      }

      id = R.id.sw_pokazuj_date;
      MaterialSwitch swPokazujDate = ViewBindings.findChildViewById(rootView, id);
      if (swPokazujDate == null) {
        break missingId;
      }

      id = R.id.txt_ile_wartosc;
      TextView txtIleWartosc = ViewBindings.findChildViewById(rootView, id);
      if (txtIleWartosc == null) {
        break missingId;
      }

      id = R.id.txt_styl_opis;
      TextView txtStylOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtStylOpis == null) {
        break missingId;
      }

      id = R.id.txt_widget_widok_opis;
      TextView txtWidgetWidokOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtWidgetWidokOpis == null) {
        break missingId;
      }

      id = R.id.tytul_relacje;
      TextView tytulRelacje = ViewBindings.findChildViewById(rootView, id);
      if (tytulRelacje == null) {
        break missingId;
      }

      id = R.id.tytul_zaproszenia;
      TextView tytulZaproszenia = ViewBindings.findChildViewById(rootView, id);
      if (tytulZaproszenia == null) {
        break missingId;
      }

      // The root must be a ScrollView; the sections sit in a LinearLayout beneath it.
      return new ActivityUstawieniaBinding((ScrollView) rootView, btnDigestDniRobocze,
          btnDigestDzis, btnDigestTydzien, btnIleMinus, btnIlePlus, btnIntDodaj, btnPomoc,
          btnPowrot, btnRegDodaj, btnStylDuzy, btnStylKompaktowy, btnStylStandardowy,
          btnWidgetWidokAktywne, btnWidgetWidokDzis, btnWidgetWidokNajblizsze,
          btnWidgetWidokTydzien, btnWidokAktywne, btnWidokDzis, btnWidokTydzien, btnWidokWszystkie,
          btnWyloguj, btnZapiszProfil, btnZapros, btnZgloszenia, btnZgloszenieNowe, eDigestGodzina,
          eDomyslnaGodzina, eIntLiczba, eLoginZaproszenie, eProfilEmail, eProfilImie, eRegLiczba,
          eSesjaAndroidDni, komunikatProfil, komunikatWspolpraca, kontenerInterwaly, kontenerReguly,
          kontenerRelacje, kontenerZaproszenia, layoutDigestOpcje, spinnerIntJednostka,
          spinnerRegJednostka, swDigest, swPokazujDate, txtIleWartosc, txtStylOpis,
          txtWidgetWidokOpis, tytulRelacje, tytulZaproszenia);
    }
    // getResourceName gives the full package:type/entry form, so a missing tytul_zaproszenia is
    // reported as pl.prirotia.app:id/tytul_zaproszenia.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull contract of bind, and of both inflate
    // overloads, on every normal return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
