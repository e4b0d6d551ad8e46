/*
 * Holds typed references to the views of the activity_main layout, so callers reach them as fields
 * instead of repeating ID lookups. The flow is inflate, then bind, then the private constructor.
 * inflate builds the tree from R.layout.activity_main and can add it to a parent. bind looks up
 * fifty-two child views by ID and passes them, with the root, to the constructor. bind either
 * returns a binding whose fields are all non-null or throws, naming the first ID in its lookup
 * order that was not found.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import pl.prirotia.app.R;

/**
 * All fields are final and set once. The constructor is private, so instances come only from the
 * static inflate and bind methods. An instance keeps plain references into one inflated tree and
 * reflects that tree's views only.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot. bind casts the passed view to
   * FrameLayout, so a layout whose root is another class fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below holds the descendant found under the matching R.id in bind, for
   * example bannerBtn from R.id.banner_btn. The declared type is the type the lookup result is
   * assigned to, so a view of an incompatible class under that ID fails in bind rather than later
   * at use.
   */
  @NonNull
  public final TextView bannerBtn;

  @NonNull
  public final TextView bannerTekst;

  @NonNull
  public final LinearLayout bannerZaproszenie;

  @NonNull
  public final TextView btnChat;

  /**
   * Typed FloatingActionButton. Changing the class of any view in the layout means changing three
   * things together: its declared type here, its constructor parameter and its local variable in
   * bind.
   */
  @NonNull
  public final FloatingActionButton btnDodaj;

  @NonNull
  public final TextView btnFiltrPrywatne;

  @NonNull
  public final TextView btnFiltrWspolne;

  @NonNull
  public final TextView btnFiltrWszystkie;

  @NonNull
  public final TextView btnFiltry;

  @NonNull
  public final TextView btnNextMiesiac;

  @NonNull
  public final MaterialButton btnPokazWiecej;

  @NonNull
  public final TextView btnPrevMiesiac;

  @NonNull
  public final TextView btnProfil;

  @NonNull
  public final ImageButton btnUstawienia;

  @NonNull
  public final TextView btnWersja;

  @NonNull
  public final ImageView ikonaAplikacji;

  @NonNull
  public final RecyclerView kalendarzGrid;

  @NonNull
  public final RecyclerView kalendarzListaDnia;

  @NonNull
  public final TextView kalendarzPusto;

  @NonNull
  public final TextView kalendarzTytulDnia;

  @NonNull
  public final LinearLayout kontenerFiltrWidocznosc;

  @NonNull
  public final LinearLayout kontenerKalendarza;

  @NonNull
  public final LinearLayout kontenerListy;

  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final TextView nazwaAplikacji;

  @NonNull
  public final LinearLayout plannerBar;

  @NonNull
  public final TextView plannerDateLabel;

  @NonNull
  public final TextView plannerMode1;

  @NonNull
  public final TextView plannerMode2;

  @NonNull
  public final TextView plannerMode3;

  @NonNull
  public final LinearLayout plannerModeBar;

  @NonNull
  public final TextView plannerModeMonth;

  @NonNull
  public final TextView plannerNext;

  @NonNull
  public final TextView plannerPrev;

  @NonNull
  public final TextView plannerToday;

  @NonNull
  public final TextView pusto;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final SwipeRefreshLayout swipe;

  @NonNull
  public final TextView szukajClear;

  @NonNull
  public final EditText szukajInput;

  @NonNull
  public final TextView tabAktywne;

  @NonNull
  public final TextView tabArchiwum;

  @NonNull
  public final TextView tabDzis;

  @NonNull
  public final TextView tabKalendarz;

  @NonNull
  public final TextView tabStatystyki;

  @NonNull
  public final TextView tabTydzien;

  @NonNull
  public final TextView tabUdostepnione;

  @NonNull
  public final TextView tabWspolne;

  @NonNull
  public final TextView tabWszystkie;

  @NonNull
  public final HorizontalScrollView tabsScroll;

  @NonNull
  public final TextView tytulMiesiaca;

  @NonNull
  public final TextView tytulUsera;

  /**
   * Reached only from bind, after every lookup has succeeded. The parameter order must match the
   * argument order at the return in bind exactly. Many adjacent parameters share the type
   * TextView, so a swap would still compile but would wire the wrong views to fields.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView bannerBtn,
      @NonNull TextView bannerTekst, @NonNull LinearLayout bannerZaproszenie,
      @NonNull TextView btnChat, @NonNull FloatingActionButton btnDodaj,
      @NonNull TextView btnFiltrPrywatne, @NonNull TextView btnFiltrWspolne,
      @NonNull TextView btnFiltrWszystkie, @NonNull TextView btnFiltry,
      @NonNull TextView btnNextMiesiac, @NonNull MaterialButton btnPokazWiecej,
      @NonNull TextView btnPrevMiesiac, @NonNull TextView btnProfil,
      @NonNull ImageButton btnUstawienia, @NonNull TextView btnWersja,
      @NonNull ImageView ikonaAplikacji, @NonNull RecyclerView kalendarzGrid,
      @NonNull RecyclerView kalendarzListaDnia, @NonNull TextView kalendarzPusto,
      @NonNull TextView kalendarzTytulDnia, @NonNull LinearLayout kontenerFiltrWidocznosc,
      @NonNull LinearLayout kontenerKalendarza, @NonNull LinearLayout kontenerListy,
      @NonNull RecyclerView lista, @NonNull TextView nazwaAplikacji,
      @NonNull LinearLayout plannerBar, @NonNull TextView plannerDateLabel,
      @NonNull TextView plannerMode1, @NonNull TextView plannerMode2,
      @NonNull TextView plannerMode3, @NonNull LinearLayout plannerModeBar,
      @NonNull TextView plannerModeMonth, @NonNull TextView plannerNext,
      @NonNull TextView plannerPrev, @NonNull TextView plannerToday, @NonNull TextView pusto,
      @NonNull LinearLayout searchBar, @NonNull SwipeRefreshLayout swipe,
      @NonNull TextView szukajClear, @NonNull EditText szukajInput, @NonNull TextView tabAktywne,
      @NonNull TextView tabArchiwum, @NonNull TextView tabDzis, @NonNull TextView tabKalendarz,
      @NonNull TextView tabStatystyki, @NonNull TextView tabTydzien,
      @NonNull TextView tabUdostepnione, @NonNull TextView tabWspolne,
      @NonNull TextView tabWszystkie, @NonNull HorizontalScrollView tabsScroll,
      @NonNull TextView tytulMiesiaca, @NonNull TextView tytulUsera) {
    // Plain assignments with no checks; the non-null guarantee comes from bind, not from here.
    this.rootView = rootView;
    this.bannerBtn = bannerBtn;
    this.bannerTekst = bannerTekst;
    this.bannerZaproszenie = bannerZaproszenie;
    this.btnChat = btnChat;
    this.btnDodaj = btnDodaj;
    this.btnFiltrPrywatne = btnFiltrPrywatne;
    this.btnFiltrWspolne = btnFiltrWspolne;
    this.btnFiltrWszystkie = btnFiltrWszystkie;
    this.btnFiltry = btnFiltry;
    this.btnNextMiesiac = btnNextMiesiac;
    this.btnPokazWiecej = btnPokazWiecej;
    this.btnPrevMiesiac = btnPrevMiesiac;
    this.btnProfil = btnProfil;
    this.btnUstawienia = btnUstawienia;
    this.btnWersja = btnWersja;
    this.ikonaAplikacji = ikonaAplikacji;
    this.kalendarzGrid = kalendarzGrid;
    this.kalendarzListaDnia = kalendarzListaDnia;
    this.kalendarzPusto = kalendarzPusto;
    this.kalendarzTytulDnia = kalendarzTytulDnia;
    this.kontenerFiltrWidocznosc = kontenerFiltrWidocznosc;
    this.kontenerKalendarza = kontenerKalendarza;
    this.kontenerListy = kontenerListy;
    this.lista = lista;
    this.nazwaAplikacji = nazwaAplikacji;
    this.plannerBar = plannerBar;
    this.plannerDateLabel = plannerDateLabel;
    this.plannerMode1 = plannerMode1;
    this.plannerMode2 = plannerMode2;
    this.plannerMode3 = plannerMode3;
    this.plannerModeBar = plannerModeBar;
    this.plannerModeMonth = plannerModeMonth;
    this.plannerNext = plannerNext;
    this.plannerPrev = plannerPrev;
    this.plannerToday = plannerToday;
    this.pusto = pusto;
    this.searchBar = searchBar;
    this.swipe = swipe;
    this.szukajClear = szukajClear;
    this.szukajInput = szukajInput;
    this.tabAktywne = tabAktywne;
    this.tabArchiwum = tabArchiwum;
    this.tabDzis = tabDzis;
    this.tabKalendarz = tabKalendarz;
    this.tabStatystyki = tabStatystyki;
    this.tabTydzien = tabTydzien;
    this.tabUdostepnione = tabUdostepnione;
    this.tabWspolne = tabWspolne;
    this.tabWszystkie = tabWszystkie;
    this.tabsScroll = tabsScroll;
    this.tytulMiesiaca = tytulMiesiaca;
    this.tytulUsera = tytulUsera;
  }

  /**
   * Returns the same FrameLayout on every call. The narrowed return type lets callers use
   * FrameLayout methods without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater has no container from which to build LayoutParams for
   * the root. The result is meant for a caller that attaches it itself, such as an activity
   * setting its content view.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false. Passing true here would fail at
    // parent.addView because parent is null.
    return inflate(inflater, null, false);
  }

  /**
   * When given, parent is used by the inflater to build LayoutParams for the root, even though
   * attachment happens separately. attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the inflated root itself. With true it would
    // return parent instead, and bind would then search from the parent and cast it to
    // FrameLayout.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attachment is done by hand after inflation, so root remains the layout's own top view for
    // bind.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws on any missing view, so a layout lacking one of the required IDs fails here, at
    // inflation time.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. rootView must be the FrameLayout root of a tree that
   * contains all fifty-two IDs as descendants.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID that was
    // being looked up when the search failed.
    int id;
    // The labeled block is the single exit for failures. A null lookup breaks out of it, skipping
    // the return, and control falls through to the exception below. Only a run in which every
    // lookup succeeds reaches the return.
    missingId: {
      // id is set before each lookup, so it always names the last ID tried. The lookup order
      // therefore decides which ID is reported when several are missing. For example, if both
      // lista and pusto are absent, only lista is named, because lista is looked up first.
      id = R.id.banner_btn;
      // findChildViewById is generic, so its result is cast to the local's declared type on
      // assignment. It searches the children of rootView, so the root's own ID plays no part in
      // these lookups.
      TextView bannerBtn = ViewBindings.findChildViewById(rootView, id);
      // A null result stops the search at once; views later in the order are not checked.
      if (bannerBtn == null) {
        break missingId;
      }

      id = R.id.banner_tekst;
      TextView bannerTekst = ViewBindings.findChildViewById(rootView, id);
      if (bannerTekst == null) {
        break missingId;
      }

      id = R.id.banner_zaproszenie;
      LinearLayout bannerZaproszenie = ViewBindings.findChildViewById(rootView, id);
      if (bannerZaproszenie == null) {
        break missingId;
      }

      id = R.id.btn_chat;
      TextView btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.btn_dodaj;
      FloatingActionButton btnDodaj = ViewBindings.findChildViewById(rootView, id);
      if (btnDodaj == null) {
        break missingId;
      }

      id = R.id.btn_filtr_prywatne;
      TextView btnFiltrPrywatne = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrPrywatne == null) {
        break missingId;
      }

      id = R.id.btn_filtr_wspolne;
      TextView btnFiltrWspolne = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrWspolne == null) {
        break missingId;
      }

      id = R.id.btn_filtr_wszystkie;
      TextView btnFiltrWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrWszystkie == null) {
        break missingId;
      }

      id = R.id.btn_filtry;
      TextView btnFiltry = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltry == null) {
        break missingId;
      }

      id = R.id.btn_next_miesiac;
      TextView btnNextMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (btnNextMiesiac == null) {
        break missingId;
      }

      id = R.id.btn_pokaz_wiecej;
      MaterialButton btnPokazWiecej = ViewBindings.findChildViewById(rootView, id);
      if (btnPokazWiecej == null) {
        break missingId;
      }

      id = R.id.btn_prev_miesiac;
      TextView btnPrevMiesiac = ViewBindings.findChildViewById(rootView, id);
      if (btnPrevMiesiac == null) {
        break missingId;
      }

      id = R.id.btn_profil;
      TextView btnProfil = ViewBindings.findChildViewById(rootView, id);
      if (btnProfil == null) {
        break missingId;
      }

      id = R.id.btn_ustawienia;
      ImageButton btnUstawienia = ViewBindings.findChildViewById(rootView, id);
      if (btnUstawienia == null) {
        break missingId;
      }

      id = R.id.btn_wersja;
      TextView btnWersja = ViewBindings.findChildViewById(rootView, id);
      if (btnWersja == null) {
        break missingId;
      }

      id = R.id.ikona_aplikacji;
      ImageView ikonaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (ikonaAplikacji == null) {
        break missingId;
      }

      id = R.id.kalendarz_grid;
      RecyclerView kalendarzGrid = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzGrid == null) {
        break missingId;
      }

      id = R.id.kalendarz_lista_dnia;
      RecyclerView kalendarzListaDnia = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzListaDnia == null) {
        break missingId;
      }

      id = R.id.kalendarz_pusto;
      TextView kalendarzPusto = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzPusto == null) {
        break missingId;
      }

      id = R.id.kalendarz_tytul_dnia;
      TextView kalendarzTytulDnia = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzTytulDnia == null) {
        break missingId;
      }

      id = R.id.kontener_filtr_widocznosc;
      LinearLayout kontenerFiltrWidocznosc = ViewBindings.findChildViewById(rootView, id);
      if (kontenerFiltrWidocznosc == null) {
        break missingId;
      }

      id = R.id.kontener_kalendarza;
      LinearLayout kontenerKalendarza = ViewBindings.findChildViewById(rootView, id);
      if (kontenerKalendarza == null) {
        break missingId;
      }

      id = R.id.kontener_listy;
      LinearLayout kontenerListy = ViewBindings.findChildViewById(rootView, id);
      if (kontenerListy == null) {
        break missingId;
      }

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.nazwa_aplikacji;
      TextView nazwaAplikacji = ViewBindings.findChildViewById(rootView, id);
      if (nazwaAplikacji == null) {
        break missingId;
      }

      id = R.id.planner_bar;
      LinearLayout plannerBar = ViewBindings.findChildViewById(rootView, id);
      if (plannerBar == null) {
        break missingId;
      }

      id = R.id.planner_date_label;
      TextView plannerDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (plannerDateLabel == null) {
        break missingId;
      }

      id = R.id.planner_mode_1;
      TextView plannerMode1 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode1 == null) {
        break missingId;
      }

      id = R.id.planner_mode_2;
      TextView plannerMode2 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode2 == null) {
        break missingId;
      }

      id = R.id.planner_mode_3;
      TextView plannerMode3 = ViewBindings.findChildViewById(rootView, id);
      if (plannerMode3 == null) {
        break missingId;
      }

      id = R.id.planner_mode_bar;
      LinearLayout plannerModeBar = ViewBindings.findChildViewById(rootView, id);
      if (plannerModeBar == null) {
        break missingId;
      }

      id = R.id.planner_mode_month;
      TextView plannerModeMonth = ViewBindings.findChildViewById(rootView, id);
      if (plannerModeMonth == null) {
        break missingId;
      }

      id = R.id.planner_next;
      TextView plannerNext = ViewBindings.findChildViewById(rootView, id);
      if (plannerNext == null) {
        break missingId;
      }

      id = R.id.planner_prev;
      TextView plannerPrev = ViewBindings.findChildViewById(rootView, id);
      if (plannerPrev == null) {
        break missingId;
      }

      id = R.id.planner_today;
      TextView plannerToday = ViewBindings.findChildViewById(rootView, id);
      if (plannerToday == null) {
        break missingId;
      }

      id = R.id.pusto;
      TextView pusto = ViewBindings.findChildViewById(rootView, id);
      if (pusto == null) {
        break missingId;
      }

      id = R.id.search_bar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.swipe;
      SwipeRefreshLayout swipe = ViewBindings.findChildViewById(rootView, id);
      if (swipe == null) {
        break missingId;
      }

      id = R.id.szukaj_clear;
      TextView szukajClear = ViewBindings.findChildViewById(rootView, id);
      if (szukajClear == null) {
        break missingId;
      }

      id = R.id.szukaj_input;
      EditText szukajInput = ViewBindings.findChildViewById(rootView, id);
      if (szukajInput == null) {
        break missingId;
      }

      id = R.id.tab_aktywne;
      TextView tabAktywne = ViewBindings.findChildViewById(rootView, id);
      if (tabAktywne == null) {
        break missingId;
      }

      id = R.id.tab_archiwum;
      TextView tabArchiwum = ViewBindings.findChildViewById(rootView, id);
      if (tabArchiwum == null) {
        break missingId;
      }

      id = R.id.tab_dzis;
      TextView tabDzis = ViewBindings.findChildViewById(rootView, id);
      if (tabDzis == null) {
        break missingId;
      }

      id = R.id.tab_kalendarz;
      TextView tabKalendarz = ViewBindings.findChildViewById(rootView, id);
      if (tabKalendarz == null) {
        break missingId;
      }

      id = R.id.tab_statystyki;
      TextView tabStatystyki = ViewBindings.findChildViewById(rootView, id);
      if (tabStatystyki == null) {
        break missingId;
      }

      id = R.id.tab_tydzien;
      TextView tabTydzien = ViewBindings.findChildViewById(rootView, id);
      if (tabTydzien == null) {
        break missingId;
      }

      id = R.id.tab_udostepnione;
      TextView tabUdostepnione = ViewBindings.findChildViewById(rootView, id);
      if (tabUdostepnione == null) {
        break missingId;
      }

      id = R.id.tab_wspolne;
      TextView tabWspolne = ViewBindings.findChildViewById(rootView, id);
      if (tabWspolne == null) {
        break missingId;
      }

      id = R.id.tab_wszystkie;
      TextView tabWszystkie = ViewBindings.findChildViewById(rootView, id);
      if (tabWszystkie == null) {
        break missingId;
      }

      id = R.id.tabs_scroll;
      HorizontalScrollView tabsScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabsScroll == null) {
        break missingId;
      }

      id = R.id.tytul_miesiaca;
      TextView tytulMiesiaca = ViewBindings.findChildViewById(rootView, id);
      if (tytulMiesiaca == null) {
        break missingId;
      }

      // Last lookup. Getting past its check means every one of the fifty-two views was found.
      id = R.id.tytul_usera;
      TextView tytulUsera = ViewBindings.findChildViewById(rootView, id);
      if (tytulUsera == null) {
        break missingId;
      }

      // rootView is cast only here, after all lookups. A root of the wrong class that has all the
      // IDs therefore throws ClassCastException instead of the missing-ID error.
      return new ActivityMainBinding((FrameLayout) rootView, bannerBtn, bannerTekst,
          bannerZaproszenie, btnChat, btnDodaj, btnFiltrPrywatne, btnFiltrWspolne,
          btnFiltrWszystkie, btnFiltry, btnNextMiesiac, btnPokazWiecej, btnPrevMiesiac, btnProfil,
          btnUstawienia, btnWersja, ikonaAplikacji, kalendarzGrid, kalendarzListaDnia,
          kalendarzPusto, kalendarzTytulDnia, kontenerFiltrWidocznosc, kontenerKalendarza,
          kontenerListy, lista, nazwaAplikacji, plannerBar, plannerDateLabel, plannerMode1,
          plannerMode2, plannerMode3, plannerModeBar, plannerModeMonth, plannerNext, plannerPrev,
          plannerToday, pusto, searchBar, swipe, szukajClear, szukajInput, tabAktywne, tabArchiwum,
          tabDzis, tabKalendarz, tabStatystyki, tabTydzien, tabUdostepnione, tabWspolne,
          tabWszystkie, tabsScroll, tytulMiesiaca, tytulUsera);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its full name of the
    // form package:type/entry, so a missing lista yields a name ending in id/lista.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name. Callers of either inflate overload
    // see this exception too, because both end in bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
