/*
 * Binds the five named children of the activity_zgloszenia layout, among them a RecyclerView and a
 * MaterialButton, to final fields of a single object. inflate builds the view tree and hands its
 * root to bind. bind looks up each child and creates the instance only when all of them are found;
 * otherwise it throws with the name of the first missing one.
 */
package pl.prirotia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.prirotia.app.R;

public final class ActivityZgloszeniaBinding implements ViewBinding {
  /**
   * bind casts the root to LinearLayout, so the layout's top element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNowe;

  @NonNull
  public final TextView btnPowrot;

  @NonNull
  public final RecyclerView lista;

  @NonNull
  public final TextView txtOpis;

  @NonNull
  public final TextView txtPusto;

  /**
   * Reached only from bind, which has already checked every argument for null.
   */
  private ActivityZgloszeniaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNowe, @NonNull TextView btnPowrot, @NonNull RecyclerView lista,
      @NonNull TextView txtOpis, @NonNull TextView txtPusto) {
    this.rootView = rootView;
    this.btnNowe = btnNowe;
    this.btnPowrot = btnPowrot;
    this.lista = lista;
    this.txtOpis = txtOpis;
    this.txtPusto = txtPusto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityZgloszeniaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityZgloszeniaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters here; attachToParent true with a null
    // parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_zgloszenia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityZgloszeniaBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    // The checks run in the order btn_nowe, btn_powrot, lista, txt_opis, txt_pusto; if both lista
    // and txt_pusto are absent, only lista is reported, because the first break ends the search.
    missingId: {
      id = R.id.btn_nowe;
      MaterialButton btnNowe = ViewBindings.findChildViewById(rootView, id);
      if (btnNowe == null) {
        break missingId;
      }

      id = R.id.btn_powrot;
      TextView btnPowrot = ViewBindings.findChildViewById(rootView, id);
      if (btnPowrot == null) {
        break missingId;
      }

      id = R.id.lista;
      RecyclerView lista = ViewBindings.findChildViewById(rootView, id);
      if (lista == null) {
        break missingId;
      }

      id = R.id.txt_opis;
      TextView txtOpis = ViewBindings.findChildViewById(rootView, id);
      if (txtOpis == null) {
        break missingId;
      }

      id = R.id.txt_pusto;
      TextView txtPusto = ViewBindings.findChildViewById(rootView, id);
      if (txtPusto == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, so a root of another type fails only when all five
      // children exist.
      return new ActivityZgloszeniaBinding((LinearLayout) rootView, btnNowe, btnPowrot, lista,
          txtOpis, txtPusto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
