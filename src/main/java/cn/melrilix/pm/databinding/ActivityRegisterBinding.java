/*
 * Binds the form in R.layout.activity_register to typed fields: a submit button, a checkbox and a
 * text view, and seven text inputs. inflate inflates the layout without attaching it, adds it to
 * parent when asked, and passes the root to bind. bind looks up each of the ten children below the
 * root and throws on the first one missing. Only then does it cast the root and build the binding
 * through the private constructor. Every field is final, so one binding stays tied to one view
 * tree for its life.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of R.layout.activity_register. The root must be a ScrollView for the cast in
 * bind to succeed.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final EditText etCity;

  @NonNull
  public final EditText etName;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etPwd;

  @NonNull
  public final EditText etSkills;

  @NonNull
  public final EditText etUser;

  @NonNull
  public final EditText etWorkers;

  @NonNull
  public final TextView tvAgree;

  /**
   * Takes the views in the same order that bind looks them up. Only bind can reach this
   * constructor, so every instance has passed all ten lookups.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnSubmit,
      @NonNull CheckBox cbAgree, @NonNull EditText etCity, @NonNull EditText etName, @NonNull
      EditText etPhone, @NonNull EditText etPwd, @NonNull EditText etSkills, @NonNull EditText
      etUser, @NonNull EditText etWorkers, @NonNull TextView tvAgree) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.cbAgree = cbAgree;
    this.etCity = etCity;
    this.etName = etName;
    this.etPhone = etPhone;
    this.etPwd = etPwd;
    this.etSkills = etSkills;
    this.etUser = etUser;
    this.etWorkers = etWorkers;
    this.tvAgree = tvAgree;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and calling addView separately means bind receives the inflated
    // ScrollView and not parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The ten lookups run in the order written, which is alphabetical by id name. If both etCity
    // and etWorkers were absent, id would stop at R.id.etCity, and only that name, in the form
    // package:id/etCity, would appear in the exception.
    missingId: {
      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.cbAgree;
      CheckBox cbAgree = ViewBindings.findChildViewById(rootView, id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.etCity;
      EditText etCity = ViewBindings.findChildViewById(rootView, id);
      if (etCity == null) {
        break missingId;
      }

      id = R.id.etName;
      EditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etPwd;
      EditText etPwd = ViewBindings.findChildViewById(rootView, id);
      if (etPwd == null) {
        break missingId;
      }

      id = R.id.etSkills;
      EditText etSkills = ViewBindings.findChildViewById(rootView, id);
      if (etSkills == null) {
        break missingId;
      }

      id = R.id.etUser;
      EditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.etWorkers;
      EditText etWorkers = ViewBindings.findChildViewById(rootView, id);
      if (etWorkers == null) {
        break missingId;
      }

      id = R.id.tvAgree;
      TextView tvAgree = ViewBindings.findChildViewById(rootView, id);
      if (tvAgree == null) {
        break missingId;
      }

      // With all ten views found, the ScrollView cast is the last check; a root of another type
      // throws ClassCastException here.
      return new ActivityRegisterBinding((ScrollView) rootView, btnSubmit, cbAgree, etCity, etName,
          etPhone, etPwd, etSkills, etUser, etWorkers, tvAgree);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
