/*
 * Binds the login layout to typed fields. Either inflate overload inflates R.layout.activity_login
 * and hands its root to bind. bind can also take a root inflated elsewhere; it looks up each
 * required child by id and builds the instance through the private constructor. Every field is
 * final and set once, so a binding always refers to the views of the one tree it was built from.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.activity_login. The root must be a LinearLayout for the cast in bind
 * to succeed.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final EditText etUser;

  @NonNull
  public final TextView tvPub;

  @NonNull
  public final TextView tvReg;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnLogin,
      @NonNull EditText etPwd, @NonNull EditText etUser, @NonNull TextView tvPub, @NonNull TextView
      tvReg) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.etPwd = etPwd;
    this.etUser = etUser;
    this.tvPub = tvPub;
    this.tvReg = tvReg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets attachToParent false, so it returns the layout's own root rather
    // than parent. Passing parent still lets the root take layout params suited to it. A true
    // attachToParent needs a non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Lookups run in the order written, and the first null breaks out with id still set to that
    // view. If etPwd and tvReg were both absent, the message would name only etPwd, in the form
    // package:id/etPwd.
    missingId: {
      id = R.id.btnLogin;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.etPwd;
      EditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.etUser;
      EditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.tvPub;
      TextView tvPub = ViewBindings.findChildViewById(rootView, id);
      if (tvPub == null) {
        break missingId;
      }

      id = R.id.tvReg;
      TextView tvReg = ViewBindings.findChildViewById(rootView, id);
      if (tvReg == null) {
        break missingId;
      }

      // The root cast comes after all lookups. A root of the wrong type with every id present
      // therefore fails with ClassCastException rather than the missing-view error.
      return new ActivityLoginBinding((LinearLayout) rootView, btnLogin, etPwd, etUser, tvPub,
          tvReg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
