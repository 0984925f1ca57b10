/*
 * Wraps the root of R.layout.activity_profile and exposes no child views. bind therefore does no
 * lookups and cannot throw the missing-view error; its only check is the root cast, which throws
 * ClassCastException for any other root type.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.melrilix.pm.R;

/**
 * Holds the views of R.layout.activity_profile. The root must be a FrameLayout for the cast in
 * bind to succeed.
 */
public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityProfileBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is honoured by addView after inflation, so the binding's root is the inflated
    // layout either way. A true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    return new ActivityProfileBinding((FrameLayout) rootView);
  }
}
