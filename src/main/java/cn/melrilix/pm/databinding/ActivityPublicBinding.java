/*
 * Binds R.layout.activity_public, a scrolling page with two buttons, a container layout and three
 * text views, to typed fields. Either inflate overload inflates the layout and passes its root to
 * bind, and bind can also take a root inflated elsewhere. bind finds each of the six children
 * below the root and only then casts the root and calls the private constructor, so a binding
 * exists only when all views were found.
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

/**
 * Holds the views of R.layout.activity_public. The root must be a ScrollView for the cast in bind
 * to succeed.
 */
public final class ActivityPublicBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnReg;

  @NonNull
  public final LinearLayout pubList;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvTicker;

  private ActivityPublicBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnReg, @NonNull LinearLayout pubList, @NonNull TextView tvEmpty,
      @NonNull TextView tvIntro, @NonNull TextView tvTicker) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.btnReg = btnReg;
    this.pubList = pubList;
    this.tvEmpty = tvEmpty;
    this.tvIntro = tvIntro;
    this.tvTicker = tvTicker;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPublicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPublicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the root take layout params from parent without
    // being added to it. Adding happens below only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_public, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPublicBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Each found view is assigned to a typed local, so a view with the right id but another class
    // fails here with ClassCastException instead of the missing-view error. A null breaks out to
    // the message built from the id last set.
    missingId: {
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnReg;
      MaterialButton btnReg = ViewBindings.findChildViewById(rootView, id);
      if (btnReg == null) {
        break missingId;
      }

      id = R.id.pubList;
      LinearLayout pubList = ViewBindings.findChildViewById(rootView, id);
      if (pubList == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvTicker;
      TextView tvTicker = ViewBindings.findChildViewById(rootView, id);
      if (tvTicker == null) {
        break missingId;
      }

      // The ScrollView cast is last, so a wrong root type is reported only after every id is
      // found.
      return new ActivityPublicBinding((ScrollView) rootView, btnLogin, btnReg, pubList, tvEmpty,
          tvIntro, tvTicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
