/*
 * Binds R.layout.activity_quote, which holds a WebView, a ProgressBar and two text views, to typed
 * fields. inflate inflates the layout without attaching it, optionally adds it to parent, and
 * hands the root to bind. bind looks the four children up in turn and throws on the first one
 * missing, naming its resource.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

/**
 * Holds the views of R.layout.activity_quote. The root must be a LinearLayout for the cast in bind
 * to succeed.
 */
public final class ActivityQuoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnOut;

  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final WebView web;

  private ActivityQuoteBinding(@NonNull LinearLayout rootView, @NonNull TextView btnBack, @NonNull
      TextView btnOut, @NonNull ProgressBar pbar, @NonNull WebView web) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOut = btnOut;
    this.pbar = pbar;
    this.web = web;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root returned here is always the layout's top view, never parent, since the inflater is
    // told not to attach. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_quote, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuoteBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Order matters for the report. With pbar and web both absent, id is left at R.id.pbar and the
    // message names pbar, since lookups stop at the first null.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnOut;
      TextView btnOut = ViewBindings.findChildViewById(rootView, id);
      if (btnOut == null) {
        break missingId;
      }

      id = R.id.pbar;
      ProgressBar pbar = ViewBindings.findChildViewById(rootView, id);
      if (pbar == null) {
        break missingId;
      }

      id = R.id.web;
      WebView web = ViewBindings.findChildViewById(rootView, id);
      if (web == null) {
        break missingId;
      }

      // Every lookup has passed here; only the LinearLayout cast of the root can still fail.
      return new ActivityQuoteBinding((LinearLayout) rootView, btnBack, btnOut, pbar, web);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
