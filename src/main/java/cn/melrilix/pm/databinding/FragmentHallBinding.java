/*
 * Binds R.layout.fragment_hall to typed fields: a RecyclerView, the text views btnRedeem,
 * btnRefresh, tvBal, tvEmpty and tvTicker, and the SwipeRefreshLayout root. inflate inflates the
 * layout unattached, adds it to parent when asked, and hands the root to bind. bind finds each
 * child by id, throws on the first one missing, and builds the binding from the views it found.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

/**
 * Holds the views of R.layout.fragment_hall. The root must be a SwipeRefreshLayout for the cast in
 * bind to succeed. srl is the root itself.
 */
public final class FragmentHallBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final TextView btnRedeem;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Holds the same object as rootView, so refresh state set through srl or through getRoot() acts
   * on one layout.
   */
  @NonNull
  public final SwipeRefreshLayout srl;

  @NonNull
  public final TextView tvBal;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTicker;

  private FragmentHallBinding(@NonNull SwipeRefreshLayout rootView, @NonNull TextView btnRedeem,
      @NonNull TextView btnRefresh, @NonNull RecyclerView recycler, @NonNull SwipeRefreshLayout srl,
      @NonNull TextView tvBal, @NonNull TextView tvEmpty, @NonNull TextView tvTicker) {
    this.rootView = rootView;
    this.btnRedeem = btnRedeem;
    this.btnRefresh = btnRefresh;
    this.recycler = recycler;
    this.srl = srl;
    this.tvBal = tvBal;
    this.tvEmpty = tvEmpty;
    this.tvTicker = tvTicker;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind must receive the layout's own root because it casts that root to SwipeRefreshLayout.
    // Inflating with attach false and adding afterwards keeps that true, and a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHallBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnRedeem;
      TextView btnRedeem = ViewBindings.findChildViewById(rootView, id);
      if (btnRedeem == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // srl is not looked up by id but taken from the root, and this cast runs before tvBal,
      // tvEmpty and tvTicker are found. A root of another type throws ClassCastException here, so
      // a missing tvBal in that same layout would not be reported.
      SwipeRefreshLayout srl = (SwipeRefreshLayout) rootView;

      id = R.id.tvBal;
      TextView tvBal = ViewBindings.findChildViewById(rootView, id);
      if (tvBal == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvTicker;
      TextView tvTicker = ViewBindings.findChildViewById(rootView, id);
      if (tvTicker == null) {
        break missingId;
      }

      // rootView is cast again for the constructor; this second cast cannot fail once the one
      // above has passed.
      return new FragmentHallBinding((SwipeRefreshLayout) rootView, btnRedeem, btnRefresh, recycler,
          srl, tvBal, tvEmpty, tvTicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
