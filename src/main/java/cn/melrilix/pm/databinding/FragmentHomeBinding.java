/*
 * Holds typed references to the home screen's views, so callers reach each child through a field
 * instead of repeated id lookups. Both inflate overloads end in bind. bind looks up fourteen
 * children by id in a fixed order and builds the binding only when every one is found. The root is
 * kept as a ScrollView and returned by getRoot, and all fields are final, so one binding describes
 * one view tree for its whole life.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnHallLink;

  @NonNull
  public final TextView btnPlay;

  @NonNull
  public final GridLayout gridBox;

  @NonNull
  public final LinearLayout rowsBox;

  @NonNull
  public final LinearLayout tagsBox;

  @NonNull
  public final TextView tvBal;

  @NonNull
  public final TextView tvIcp;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvPubEmpty;

  @NonNull
  public final TextView tvTicker;

  @NonNull
  public final TextView tvVer;

  @NonNull
  public final TextView tvVideoNo;

  @NonNull
  public final VideoView videoView;

  private FragmentHomeBinding(@NonNull ScrollView rootView, @NonNull TextView btnHallLink,
      @NonNull TextView btnPlay, @NonNull GridLayout gridBox, @NonNull LinearLayout rowsBox,
      @NonNull LinearLayout tagsBox, @NonNull TextView tvBal, @NonNull TextView tvIcp,
      @NonNull TextView tvIntro, @NonNull TextView tvNotice, @NonNull TextView tvPubEmpty,
      @NonNull TextView tvTicker, @NonNull TextView tvVer, @NonNull TextView tvVideoNo,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btnHallLink = btnHallLink;
    this.btnPlay = btnPlay;
    this.gridBox = gridBox;
    this.rowsBox = rowsBox;
    this.tagsBox = tagsBox;
    this.tvBal = tvBal;
    this.tvIcp = tvIcp;
    this.tvIntro = tvIntro;
    this.tvNotice = tvNotice;
    this.tvPubEmpty = tvPubEmpty;
    this.tvTicker = tvTicker;
    this.tvVer = tvVer;
    this.tvVideoNo = tvVideoNo;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent, the root is built without layout parameters from any container.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachment is turned off, so the root's layout attributes become
    // parameters for that parent type. Attaching then happens separately below, before bind runs.
    // If attachToParent is true and parent is null, the addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // Any break here skips the constructor and drops to the exception with id still holding the
    // failed lookup. Checks stop at the first miss: if tvBal and tvIcp were both absent, only
    // tvBal would be reported because it is checked first.
    missingId: {
      id = R.id.btnHallLink;
      TextView btnHallLink = ViewBindings.findChildViewById(rootView, id);
      if (btnHallLink == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      TextView btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.gridBox;
      GridLayout gridBox = ViewBindings.findChildViewById(rootView, id);
      if (gridBox == null) {
        break missingId;
      }

      id = R.id.rowsBox;
      LinearLayout rowsBox = ViewBindings.findChildViewById(rootView, id);
      if (rowsBox == null) {
        break missingId;
      }

      id = R.id.tagsBox;
      LinearLayout tagsBox = ViewBindings.findChildViewById(rootView, id);
      if (tagsBox == null) {
        break missingId;
      }

      id = R.id.tvBal;
      TextView tvBal = ViewBindings.findChildViewById(rootView, id);
      if (tvBal == null) {
        break missingId;
      }

      id = R.id.tvIcp;
      TextView tvIcp = ViewBindings.findChildViewById(rootView, id);
      if (tvIcp == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvNotice;
      TextView tvNotice = ViewBindings.findChildViewById(rootView, id);
      if (tvNotice == null) {
        break missingId;
      }

      id = R.id.tvPubEmpty;
      TextView tvPubEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvPubEmpty == null) {
        break missingId;
      }

      id = R.id.tvTicker;
      TextView tvTicker = ViewBindings.findChildViewById(rootView, id);
      if (tvTicker == null) {
        break missingId;
      }

      id = R.id.tvVer;
      TextView tvVer = ViewBindings.findChildViewById(rootView, id);
      if (tvVer == null) {
        break missingId;
      }

      id = R.id.tvVideoNo;
      TextView tvVideoNo = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoNo == null) {
        break missingId;
      }

      id = R.id.videoView;
      VideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. A layout root that is not a ScrollView
      // throws ClassCastException here instead of the missing-view error.
      return new FragmentHomeBinding((ScrollView) rootView, btnHallLink, btnPlay, gridBox, rowsBox,
          tagsBox, tvBal, tvIcp, tvIntro, tvNotice, tvPubEmpty, tvTicker, tvVer, tvVideoNo,
          videoView);
    }
    // Turns the numeric id into its full resource name, in package:id/entry form, so the message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here makes a layout without a required view fail at bind time instead of leaving a
    // null field for later code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
