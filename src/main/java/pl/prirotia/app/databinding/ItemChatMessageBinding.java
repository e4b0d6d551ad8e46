/*
 * Wraps the item_chat_message layout: inflate builds the view tree, and bind looks up each child
 * view by id and keeps a typed reference to it in a public final field, so callers use fields
 * instead of repeated findViewById calls. Both inflate overloads end in bind, and bind is the only
 * path to the private constructor, so every instance holds a non-null reference for every field.
 * If any required view is absent, bind throws rather than returning a partly filled object.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.prirotia.app.R;

/**
 * Only bind can create an instance, so a caller holding one can read any field without a null
 * check.
 */
public final class ItemChatMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout akcje;

  @NonNull
  public final LinearLayout babel;

  @NonNull
  public final TextView btnPrzypomnij;

  @NonNull
  public final TextView btnReakcja;

  @NonNull
  public final TextView btnWatek;

  @NonNull
  public final TextView meta;

  @NonNull
  public final ImageView podgladZalacznika;

  @NonNull
  public final LinearLayout reakcje;

  @NonNull
  public final TextView reply;

  /**
   * Never looked up by id: bind assigns the root view itself here, so rzad == getRoot().
   */
  @NonNull
  public final LinearLayout rzad;

  @NonNull
  public final TextView tresc;

  @NonNull
  public final TextView zalaczniki;

  private ItemChatMessageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout akcje,
      @NonNull LinearLayout babel, @NonNull TextView btnPrzypomnij, @NonNull TextView btnReakcja,
      @NonNull TextView btnWatek, @NonNull TextView meta, @NonNull ImageView podgladZalacznika,
      @NonNull LinearLayout reakcje, @NonNull TextView reply, @NonNull LinearLayout rzad,
      @NonNull TextView tresc, @NonNull TextView zalaczniki) {
    this.rootView = rootView;
    this.akcje = akcje;
    this.babel = babel;
    this.btnPrzypomnij = btnPrzypomnij;
    this.btnReakcja = btnReakcja;
    this.btnWatek = btnWatek;
    this.meta = meta;
    this.podgladZalacznika = podgladZalacznika;
    this.reakcje = reakcje;
    this.reply = reply;
    this.rzad = rzad;
    this.tresc = tresc;
    this.zalaczniki = zalaczniki;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the layout's root gets no layout params from a container; use the
   * three-argument form when the item goes into a list or other ViewGroup.
   */
  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChatMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the layout's own root and not parent,
    // which bind needs; parent still supplies layout params, and attaching is done below.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChatMessageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view for the error message.
    int id;
    // id is set before each lookup so a break reports the right view; the lookups run in a fixed
    // order, so only the first missing id is reported even when several are absent.
    missingId: {
      id = R.id.akcje;
      LinearLayout akcje = ViewBindings.findChildViewById(rootView, id);
      if (akcje == null) {
        break missingId;
      }

      id = R.id.babel;
      LinearLayout babel = ViewBindings.findChildViewById(rootView, id);
      if (babel == null) {
        break missingId;
      }

      id = R.id.btn_przypomnij;
      TextView btnPrzypomnij = ViewBindings.findChildViewById(rootView, id);
      if (btnPrzypomnij == null) {
        break missingId;
      }

      id = R.id.btn_reakcja;
      TextView btnReakcja = ViewBindings.findChildViewById(rootView, id);
      if (btnReakcja == null) {
        break missingId;
      }

      id = R.id.btn_watek;
      TextView btnWatek = ViewBindings.findChildViewById(rootView, id);
      if (btnWatek == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.podglad_zalacznika;
      ImageView podgladZalacznika = ViewBindings.findChildViewById(rootView, id);
      if (podgladZalacznika == null) {
        break missingId;
      }

      id = R.id.reakcje;
      LinearLayout reakcje = ViewBindings.findChildViewById(rootView, id);
      if (reakcje == null) {
        break missingId;
      }

      id = R.id.reply;
      TextView reply = ViewBindings.findChildViewById(rootView, id);
      if (reply == null) {
        break missingId;
      }

      // The cast needs no lookup, so id keeps the previous value; a root that is not a
      // LinearLayout throws ClassCastException here, before tresc and zalaczniki are checked.
      LinearLayout rzad = (LinearLayout) rootView;

      id = R.id.tresc;
      TextView tresc = ViewBindings.findChildViewById(rootView, id);
      if (tresc == null) {
        break missingId;
      }

      id = R.id.zalaczniki;
      TextView zalaczniki = ViewBindings.findChildViewById(rootView, id);
      if (zalaczniki == null) {
        break missingId;
      }

      return new ItemChatMessageBinding((LinearLayout) rootView, akcje, babel, btnPrzypomnij,
          btnReakcja, btnWatek, meta, podgladZalacznika, reakcje, reply, rzad, tresc, zalaczniki);
    }
    // getResourceName turns the int id into package:type/name form, so a missing tresc gives a
    // message ending in id/tresc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
