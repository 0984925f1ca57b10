/*
 * Binds R.layout.activity_main to typed fields for its bottom navigation and its two text views.
 * inflate hands the root to bind, which finds each child or throws an exception naming the first
 * one missing.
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

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Holds the views of R.layout.activity_main. The root must be a LinearLayout for the cast in bind
 * to succeed.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final TextView btnMe;

  @NonNull
  public final TextView btnQuote;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView
      bottomNav, @NonNull TextView btnMe, @NonNull TextView btnQuote) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.btnMe = btnMe;
    this.btnQuote = btnQuote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps root as the layout's own
    // top view, which is what bind casts. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // bottomNav is checked first, then btnMe, then btnQuote. Whichever null comes first decides
    // the id in the thrown message, and later views are not looked up.
    missingId: {
      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.btnMe;
      TextView btnMe = ViewBindings.findChildViewById(rootView, id);
      if (btnMe == null) {
        break missingId;
      }

      id = R.id.btnQuote;
      TextView btnQuote = ViewBindings.findChildViewById(rootView, id);
      if (btnQuote == null) {
        break missingId;
      }

      // A root that is not a LinearLayout passes all three lookups and only then fails on this
      // cast.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNav, btnMe, btnQuote);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
