/*
 * Binds the profile screen's views, rooted at a ScrollView, to typed final fields. Either inflate
 * overload inflates the layout and passes its root to bind. bind checks eight child ids in a fixed
 * order and only then builds the instance, so a constructed binding never holds a null view.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The layout must declare a MaterialButton, or a subclass, under this id. The assignment in bind
   * casts the found view, so a plain Button would throw ClassCastException.
   */
  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final LinearLayout rowsBox;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvBal;

  @NonNull
  public final TextView tvInitial;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTerms;

  private FragmentProfileBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogout,
      @NonNull LinearLayout rowsBox, @NonNull TextView tvAccount, @NonNull TextView tvBal,
      @NonNull TextView tvInitial, @NonNull TextView tvName, @NonNull TextView tvPhone,
      @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.btnLogout = btnLogout;
    this.rowsBox = rowsBox;
    this.tvAccount = tvAccount;
    this.tvBal = tvBal;
    this.tvInitial = tvInitial;
    this.tvName = tvName;
    this.tvPhone = tvPhone;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // With attachToParent true and a null parent, this throws NullPointerException before any
    // lookup is attempted.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks here and falls to the exception. Because checks run in the listed
    // order, a layout missing both tvName and tvTerms reports tvName.
    missingId: {
      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.rowsBox;
      LinearLayout rowsBox = ViewBindings.findChildViewById(rootView, id);
      if (rowsBox == null) {
        break missingId;
      }

      id = R.id.tvAccount;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tvBal;
      TextView tvBal = ViewBindings.findChildViewById(rootView, id);
      if (tvBal == null) {
        break missingId;
      }

      id = R.id.tvInitial;
      TextView tvInitial = ViewBindings.findChildViewById(rootView, id);
      if (tvInitial == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.tvTerms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // The ScrollView cast is done only after all eight lookups pass, so a wrong root type
      // surfaces as ClassCastException, not as a missing-view message.
      return new FragmentProfileBinding((ScrollView) rootView, btnLogout, rowsBox, tvAccount, tvBal,
          tvInitial, tvName, tvPhone, tvTerms);
    }
    // id still holds the last attempted lookup, which is exactly the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
