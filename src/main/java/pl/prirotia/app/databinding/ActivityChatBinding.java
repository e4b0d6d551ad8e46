/*
 * Holds typed references to the 27 views of the activity_chat layout beneath a LinearLayout root,
 * so callers reach them as fields instead of through repeated id lookups. Control runs from
 * inflate to bind to the private constructor: inflate builds the view tree from
 * R.layout.activity_chat, bind looks up each id beneath the root, and the constructor stores what
 * bind found. Every field is final and set once, so a binding always reflects the one tree it was
 * built from, and inflating again yields a separate instance. An absent id makes bind throw rather
 * than return a partly filled binding.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.prirotia.app.R;

/**
 * Instances come only from bind, because the constructor is private, and each one is tied to the
 * single root view given to bind.
 */
public final class ActivityChatBinding implements ViewBinding {
  /**
   * The top of the inflated tree; every public field below refers to a descendant found beneath
   * it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * None of the public fields is null once an instance exists, because bind builds no instance
   * while any lookup result is null.
   */
  @NonNull
  public final TextView btnAnulujOdpowiedz;

  @NonNull
  public final MaterialButton btnEmoji;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final MaterialButton btnProfil;

  @NonNull
  public final MaterialButton btnPrywatny;

  @NonNull
  public final MaterialButton btnUstawienia;

  @NonNull
  public final TextView btnUsunZalacznik;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final MaterialButton btnWyslij;

  @NonNull
  public final MaterialButton btnZalacznik;

  @NonNull
  public final EditText eWiadomosc;

  @NonNull
  public final LinearLayout ekranStartowy;

  @NonNull
  public final ImageView ikonaAplikacji;

  @NonNull
  public final TextView ikonaRozmowy;

  @NonNull
  public final RecyclerView listaPokoi;

  @NonNull
  public final RecyclerView listaRozmowStart;

  @NonNull
  public final RecyclerView listaWiadomosci;

  @NonNull
  public final LinearLayout pasekOdpowiedzi;

  @NonNull
  public final LinearLayout pasekPisania;

  @NonNull
  public final LinearLayout pasekZalacznika;

  @NonNull
  public final TextView podtytul;

  @NonNull
  public final TextView txtOdpowiedz;

  @NonNull
  public final TextView txtPodsumowanieRozmow;

  @NonNull
  public final TextView txtPowitanie;

  @NonNull
  public final TextView txtPusto;

  @NonNull
  public final TextView txtZalacznik;

  @NonNull
  public final TextView tytul;

  /**
   * Takes the root and each found view in field order and does no checking itself; it relies on
   * bind having passed non-null views of the declared types.
   */
  private ActivityChatBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAnulujOdpowiedz,
      @NonNull MaterialButton btnEmoji, @NonNull TextView btnPowrot, @NonNull MaterialButton btnProfil,
      @NonNull MaterialButton btnPrywatny, @NonNull MaterialButton btnUstawienia,
      @NonNull TextView btnUsunZalacznik, @NonNull TextView btnWersja, @NonNull MaterialButton btnWyslij,
      @NonNull MaterialButton btnZalacznik, @NonNull EditText eWiadomosc,
      @NonNull LinearLayout ekranStartowy, @NonNull ImageView ikonaAplikacji,
      @NonNull TextView ikonaRozmowy, @NonNull RecyclerView listaPokoi,
      @NonNull RecyclerView listaRozmowStart, @NonNull RecyclerView listaWiadomosci,
      @NonNull LinearLayout pasekOdpowiedzi, @NonNull LinearLayout pasekPisania,
      @NonNull LinearLayout pasekZalacznika, @NonNull TextView podtytul,
      @NonNull TextView txtOdpowiedz, @NonNull TextView txtPodsumowanieRozmow,
      @NonNull TextView txtPowitanie, @NonNull TextView txtPusto, @NonNull TextView txtZalacznik,
      @NonNull TextView tytul) {
    this.rootView = rootView;
    this.btnAnulujOdpowiedz = btnAnulujOdpowiedz;
    this.btnEmoji = btnEmoji;
    this.btnPowrot = btnPowrot;
    this.btnProfil = btnProfil;
    this.btnPrywatny = btnPrywatny;
    this.btnUstawienia = btnUstawienia;
    this.btnUsunZalacznik = btnUsunZalacznik;
    this.btnWersja = btnWersja;
    this.btnWyslij = btnWyslij;
    this.btnZalacznik = btnZalacznik;
    this.eWiadomosc = eWiadomosc;
    this.ekranStartowy = ekranStartowy;
    this.ikonaAplikacji = ikonaAplikacji;
    this.ikonaRozmowy = ikonaRozmowy;
    this.listaPokoi = listaPokoi;
    this.listaRozmowStart = listaRozmowStart;
    this.listaWiadomosci = listaWiadomosci;
    this.pasekOdpowiedzi = pasekOdpowiedzi;
    this.pasekPisania = pasekPisania;
    this.pasekZalacznika = pasekZalacznika;
    this.podtytul = podtytul;
    this.txtOdpowiedz = txtOdpowiedz;
    this.txtPodsumowanieRozmow = txtPodsumowanieRozmow;
    this.txtPowitanie = txtPowitanie;
    this.txtPusto = txtPusto;
    this.txtZalacznik = txtZalacznik;
    this.tytul = tytul;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout, so callers get the
   * layout-specific type without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is
   * attached nowhere; the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root from it, while the
    // false flag leaves attaching to the explicit addView below, so the root is added at most
    // once.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    // attachToParent true requires a non-null parent; with a null parent the addView call throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a view is missing the exception is thrown while the root
    // stays added to parent.
    return bind(root);
  }

  /**
   * Checks the 27 ids one after another and stops at the first absent one, so when several are
   * missing only the earliest in this order is reported: with both btn_emoji and tytul absent, the
   * message names btn_emoji. rootView must itself be a LinearLayout, and that cast is checked only
   * after every lookup has succeeded.
   */
  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Each result is assigned to a typed local; if the view carrying this id has another type,
      // the assignment throws ClassCastException instead of breaking out of the block.
      id = R.id.btn_anuluj_odpowiedz;
      TextView btnAnulujOdpowiedz = ViewBindings.findChildViewById(rootView, id);
      if (btnAnulujOdpowiedz == null) {
        break missingId;
      }

      id = R.id.btn_emoji;
      MaterialButton btnEmoji = ViewBindings.findChildViewById(rootView, id);
      if (btnEmoji == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.btn_profil;
      MaterialButton btnProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnProfil == null) {
        break missingId;
      }

      id = R.id.btn_prywatny;
      MaterialButton btnPrywatny = ViewBindings.findChildViewById(rootView, id);
      if (btnPrywatny == null) {
        break missingId;
      }

      id = R.id.btn_ustawienia;
      MaterialButton btnUstawienia = ViewBindings.findChildViewById(rootView, id);
      if (btnUstawienia == null) {
        break missingId;
      }

      id = R.id.btn_usun_zalacznik;
      TextView btnUsunZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (btnUsunZalacznik == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.btn_wyslij;
      MaterialButton btnWyslij = ViewBindings.findChildViewById(rootView, id);
      if (btnWyslij == null) {
        break missingId;
      }

      id = R.id.btn_zalacznik;
      MaterialButton btnZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (btnZalacznik == null) {
        break missingId;
      }

      id = R.id.e_wiadomosc;
      EditText eWiadomosc = ViewBindings.findChildViewById(rootView, id);
      if (eWiadomosc == null) {
        break missingId;
      }

      id = R.id.ekran_startowy;
      LinearLayout ekranStartowy = ViewBindings.findChildViewById(rootView, id);
      if (ekranStartowy == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.ikona_rozmowy;
      TextView ikonaRozmowy = ViewBindings.findChildViewById(rootView, id);
      if (ikonaRozmowy == null) {
        break missingId;
      }

      id = R.id.lista_pokoi;
      RecyclerView listaPokoi = ViewBindings.findChildViewById(rootView, id);
      if (listaPokoi == null) {
        break missingId;
      }

      id = R.id.lista_rozmow_start;
      RecyclerView listaRozmowStart = ViewBindings.findChildViewById(rootView, id);
      if (listaRozmowStart == null) {
        break missingId;
      }

      // The RecyclerView lookups only fetch the lists; no adapter or layout manager is set on them
      // here.
      id = R.id.lista_wiadomosci;
      RecyclerView listaWiadomosci = ViewBindings.findChildViewById(rootView, id);
      if (listaWiadomosci == null) {
        break missingId;
      }

      id = R.id.pasek_odpowiedzi;
      LinearLayout pasekOdpowiedzi = ViewBindings.findChildViewById(rootView, id);
      if (pasekOdpowiedzi == null) {
        break missingId;
      }

      id = R.id.pasek_pisania;
      LinearLayout pasekPisania = ViewBindings.findChildViewById(rootView, id);
      if (pasekPisania == null) {
        break missingId;
      }

      id = R.id.pasek_zalacznika;
      LinearLayout pasekZalacznika = ViewBindings.findChildViewById(rootView, id);
      if (pasekZalacznika == null) {
        break missingId;
      }

      id = R.id.podtytul;
      TextView podtytul = ViewBindings.findChildViewById(rootView, id);
      if (podtytul == null) {
        break missingId;
      }

      id = R.id.txt_odpowiedz;
      TextView txtOdpowiedz = ViewBindings.findChildViewById(rootView, id);
      if (txtOdpowiedz == null) {
        break missingId;
      }

      id = R.id.txt_podsumowanie_rozmow;
      TextView txtPodsumowanieRozmow = ViewBindings.findChildViewById(rootView, id);
      if (txtPodsumowanieRozmow == null) {
        break missingId;
      }

      id = R.id.txt_powitanie;
      TextView txtPowitanie = ViewBindings.findChildViewById(rootView, id);
      if (txtPowitanie == null) {
        break missingId;
      }

      id = R.id.txt_pusto;
      TextView txtPusto = ViewBindings.findChildViewById(rootView, id);
      if (txtPusto == null) {
        break missingId;
      }

      id = R.id.txt_zalacznik;
      TextView txtZalacznik = ViewBindings.findChildViewById(rootView, id);
      if (txtZalacznik == null) {
        break missingId;
      }

      id = R.id.tytul;
      TextView tytul = ViewBindings.findChildViewById(rootView, id);
      if (tytul == null) {
        break missingId;
      }

      // Reached only when all 27 locals are non-null. Arguments must follow the constructor's
      // parameter order, since many share a type, and a swap would still compile yet wire fields
      // to the wrong views.
      return new ActivityChatBinding((LinearLayout) rootView, btnAnulujOdpowiedz, btnEmoji,
          btnPowrot, btnProfil, btnPrywatny, btnUstawienia, btnUsunZalacznik, btnWersja, btnWyslij,
          btnZalacznik, eWiadomosc, ekranStartowy, ikonaAplikacji, ikonaRozmowy, listaPokoi,
          listaRozmowStart, listaWiadomosci, pasekOdpowiedzi, pasekPisania, pasekZalacznika,
          podtytul, txtOdpowiedz, txtPodsumowanieRozmow, txtPowitanie, txtPusto, txtZalacznik,
          tytul);
    }
    // Turns the numeric id into its package:type/name form, for example "pl.prirotia.app:id/tytul"
    // when tytul is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break out of missingId, so id holds the first absent id; when bind was
    // called from inflate, the exception passes on to inflate's caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
