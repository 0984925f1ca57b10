/*
 * Binds the item_pub_order layout to five TextView fields plus its LinearLayout root. The inflate
 * overloads create the layout and pass the root to bind. bind checks the five children in a fixed
 * order and either returns a fully populated instance or throws naming the first absent one.
 * Fields are final, so a binding never changes after bind returns.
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

public final class ItemPubOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView poAmt;

  @NonNull
  public final TextView poBtn;

  @NonNull
  public final TextView poStatus;

  @NonNull
  public final TextView poSub;

  @NonNull
  public final TextView poTitle;

  private ItemPubOrderBinding(@NonNull LinearLayout rootView, @NonNull TextView poAmt,
      @NonNull TextView poBtn, @NonNull TextView poStatus, @NonNull TextView poSub,
      @NonNull TextView poTitle) {
    this.rootView = rootView;
    this.poAmt = poAmt;
    this.poBtn = poBtn;
    this.poStatus = poStatus;
    this.poSub = poSub;
    this.poTitle = poTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPubOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root has no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPubOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the item root itself; attaching is done separately
    // below when requested.
    View root = inflater.inflate(R.layout.item_pub_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPubOrderBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // Breaking out leaves id at the lookup that failed. For example, a layout without poSub
    // reaches the throw with id equal to R.id.poSub, after poAmt, poBtn and poStatus were found.
    missingId: {
      id = R.id.poAmt;
      TextView poAmt = ViewBindings.findChildViewById(rootView, id);
      if (poAmt == null) {
        break missingId;
      }

      id = R.id.poBtn;
      TextView poBtn = ViewBindings.findChildViewById(rootView, id);
      if (poBtn == null) {
        break missingId;
      }

      id = R.id.poStatus;
      TextView poStatus = ViewBindings.findChildViewById(rootView, id);
      if (poStatus == null) {
        break missingId;
      }

      id = R.id.poSub;
      TextView poSub = ViewBindings.findChildViewById(rootView, id);
      if (poSub == null) {
        break missingId;
      }

      id = R.id.poTitle;
      TextView poTitle = ViewBindings.findChildViewById(rootView, id);
      if (poTitle == null) {
        break missingId;
      }

      // Requires the passed root to be a LinearLayout, otherwise the cast throws.
      return new ItemPubOrderBinding((LinearLayout) rootView, poAmt, poBtn, poStatus, poSub, poTitle
      );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
