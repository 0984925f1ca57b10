/*
 * Gives typed access to the publish form: four text inputs, two buttons, two row containers and a
 * title text view, all inside a ScrollView root. Both inflate overloads defer to bind. bind looks
 * up nine children by id in a fixed order, stops at the first absent one and throws with its
 * resource name, so only a complete set reaches the private constructor.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentPublishBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnPublish;

  @NonNull
  public final MaterialButton btnVoice;

  /**
   * These fields hold the live widgets, so reading their text gives what is typed at the time of
   * the read, not at bind time.
   */
  @NonNull
  public final EditText etAddr;

  @NonNull
  public final EditText etContact;

  @NonNull
  public final EditText etNeed;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final LinearLayout pubsBox;

  @NonNull
  public final LinearLayout revBox;

  @NonNull
  public final TextView tvRevTtl;

  /**
   * Private, so every instance comes from bind, which has already found each argument in the tree.
   */
  private FragmentPublishBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnPublish,
      @NonNull MaterialButton btnVoice, @NonNull EditText etAddr, @NonNull EditText etContact,
      @NonNull EditText etNeed, @NonNull EditText etPhone, @NonNull LinearLayout pubsBox,
      @NonNull LinearLayout revBox, @NonNull TextView tvRevTtl) {
    this.rootView = rootView;
    this.btnPublish = btnPublish;
    this.btnVoice = btnVoice;
    this.etAddr = etAddr;
    this.etContact = etContact;
    this.etNeed = etNeed;
    this.etPhone = etPhone;
    this.pubsBox = pubsBox;
    this.revBox = revBox;
    this.tvRevTtl = tvRevTtl;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPublishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPublishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false even when a parent is given, so parameters are generated
    // for that parent while attachment stays under this method's control.
    View root = inflater.inflate(R.layout.fragment_publish, parent, false);
    if (attachToParent) {
      // The root is added before bind, so the lookups run on a tree already in the parent. With a
      // null parent this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPublishBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The labeled block gives every failed check one exit. If etNeed were missing, btnPublish
    // through etContact would have been found and discarded, and the error would name etNeed.
    missingId: {
      id = R.id.btnPublish;
      MaterialButton btnPublish = ViewBindings.findChildViewById(rootView, id);
      if (btnPublish == null) {
        break missingId;
      }

      id = R.id.btnVoice;
      MaterialButton btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
        break missingId;
      }

      id = R.id.etAddr;
      EditText etAddr = ViewBindings.findChildViewById(rootView, id);
      if (etAddr == null) {
        break missingId;
      }

      id = R.id.etContact;
      EditText etContact = ViewBindings.findChildViewById(rootView, id);
      if (etContact == null) {
        break missingId;
      }

      id = R.id.etNeed;
      EditText etNeed = ViewBindings.findChildViewById(rootView, id);
      if (etNeed == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.pubsBox;
      LinearLayout pubsBox = ViewBindings.findChildViewById(rootView, id);
      if (pubsBox == null) {
        break missingId;
      }

      id = R.id.revBox;
      LinearLayout revBox = ViewBindings.findChildViewById(rootView, id);
      if (revBox == null) {
        break missingId;
      }

      id = R.id.tvRevTtl;
      TextView tvRevTtl = ViewBindings.findChildViewById(rootView, id);
      if (tvRevTtl == null) {
        break missingId;
      }

      // Runs only once all nine views exist. The ScrollView cast requires the layout root to be
      // that type.
      return new FragmentPublishBinding((ScrollView) rootView, btnPublish, btnVoice, etAddr,
          etContact, etNeed, etPhone, pubsBox, revBox, tvRevTtl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
