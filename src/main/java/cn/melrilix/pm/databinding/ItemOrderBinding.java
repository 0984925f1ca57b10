/*
 * Holds typed references to the views of the item_order layout so callers can reach them without
 * repeated lookups. Either inflate method builds the layout and hands the new root to bind, which
 * resolves eight required children and creates the instance through the private constructor. bind
 * can also be called directly on a view that is already inflated. All references are fixed at
 * construction, and bind throws rather than return a partial binding.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

/**
 * Cannot be changed once built: every field is final and set only by the constructor.
 */
public final class ItemOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actBox;

  @NonNull
  public final MaterialButton btnAct;

  @NonNull
  public final LinearLayout chips;

  @NonNull
  public final LinearLayout kvBox;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvFoot;

  @NonNull
  public final TextView tvTitle;

  private ItemOrderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actBox,
      @NonNull MaterialButton btnAct, @NonNull LinearLayout chips, @NonNull LinearLayout kvBox,
      @NonNull TextView tvAmount, @NonNull TextView tvDesc, @NonNull TextView tvFoot,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actBox = actBox;
    this.btnAct = btnAct;
    this.chips = chips;
    this.kvBox = kvBox;
    this.tvAmount = tvAmount;
    this.tvDesc = tvDesc;
    this.tvFoot = tvFoot;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind received, so callers can add it to a list or
    // container.
    return rootView;
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed so the inflater uses parent only to derive layout params. Attaching, when
    // asked, is done by the next step so that the root returned here is the item view rather than
    // the parent.
    View root = inflater.inflate(R.layout.item_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Each successful lookup falls through to the return, and any null breaks out to the throw
    // below with id still set to the failing lookup. For example, if btnAct is absent, id equals
    // R.id.btnAct and the actBox already found is discarded.
    missingId: {
      id = R.id.actBox;
      LinearLayout actBox = ViewBindings.findChildViewById(rootView, id);
      if (actBox == null) {
        break missingId;
      }

      id = R.id.btnAct;
      MaterialButton btnAct = ViewBindings.findChildViewById(rootView, id);
      if (btnAct == null) {
        break missingId;
      }

      id = R.id.chips;
      LinearLayout chips = ViewBindings.findChildViewById(rootView, id);
      if (chips == null) {
        break missingId;
      }

      id = R.id.kvBox;
      LinearLayout kvBox = ViewBindings.findChildViewById(rootView, id);
      if (kvBox == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvFoot;
      TextView tvFoot = ViewBindings.findChildViewById(rootView, id);
      if (tvFoot == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type fails here with
      // ClassCastException instead of the missing-view error.
      return new ItemOrderBinding((LinearLayout) rootView, actBox, btnAct, chips, kvBox, tvAmount,
          tvDesc, tvFoot, tvTitle);
    }
    // Turns the numeric id into its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
