/*
 * Binds the orders screen, whose root is a SwipeRefreshLayout holding a RecyclerView and a text
 * view. The inflate overloads feed bind, which checks the two child ids in order and throws naming
 * the first one that is missing.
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

public final class FragmentMyordersBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final SwipeRefreshLayout srl;

  @NonNull
  public final TextView tvEmpty;

  private FragmentMyordersBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView recycler, @NonNull SwipeRefreshLayout srl, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.recycler = recycler;
    this.srl = srl;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyordersBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root is built without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyordersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so layout parameters come from parent. Attaching, when asked,
    // happens before bind, and a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_myorders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyordersBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // srl is not looked up by id: it is the root itself, so srl and getRoot return the same
      // object. The cast runs before tvEmpty is checked, so a root of another type throws
      // ClassCastException even if tvEmpty is also missing.
      SwipeRefreshLayout srl = (SwipeRefreshLayout) rootView;

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new FragmentMyordersBinding((SwipeRefreshLayout) rootView, recycler, srl, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
