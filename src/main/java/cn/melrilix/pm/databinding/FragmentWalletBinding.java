/*
 * Binds the wallet screen, whose root is a SwipeRefreshLayout holding buttons, text views, an
 * amount input, a grid and several row containers. The inflate overloads inflate the layout and
 * hand its root to bind. bind checks fourteen child ids in order, reuses the root itself as srl,
 * and throws with the resource name of the first missing child. The finished binding exposes every
 * view as a final field, and getRoot returns the same object as srl.
 */
package cn.melrilix.pm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.melrilix.pm.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentWalletBinding implements ViewBinding {
  /**
   * Typed as SwipeRefreshLayout so getRoot can return it without a cast. It is the same instance
   * stored in srl.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout boxChan;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final MaterialButton btnVerify;

  @NonNull
  public final MaterialButton btnWx;

  @NonNull
  public final TextView chAli;

  @NonNull
  public final TextView chWx;

  @NonNull
  public final EditText etAmt;

  @NonNull
  public final LinearLayout ledgerBox;

  @NonNull
  public final GridLayout packs;

  @NonNull
  public final LinearLayout reqsBox;

  /**
   * Taken from rootView in bind rather than searched for by id, so it can never be reported
   * missing.
   */
  @NonNull
  public final SwipeRefreshLayout srl;

  @NonNull
  public final TextView tvBal;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvFee;

  @NonNull
  public final TextView tvReqsTtl;

  private FragmentWalletBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout boxChan, @NonNull MaterialButton btnPay,
      @NonNull MaterialButton btnVerify, @NonNull MaterialButton btnWx, @NonNull TextView chAli,
      @NonNull TextView chWx, @NonNull EditText etAmt, @NonNull LinearLayout ledgerBox,
      @NonNull GridLayout packs, @NonNull LinearLayout reqsBox, @NonNull SwipeRefreshLayout srl,
      @NonNull TextView tvBal, @NonNull TextView tvChannel, @NonNull TextView tvFee,
      @NonNull TextView tvReqsTtl) {
    this.rootView = rootView;
    this.boxChan = boxChan;
    this.btnPay = btnPay;
    this.btnVerify = btnVerify;
    this.btnWx = btnWx;
    this.chAli = chAli;
    this.chWx = chWx;
    this.etAmt = etAmt;
    this.ledgerBox = ledgerBox;
    this.packs = packs;
    this.reqsBox = reqsBox;
    this.srl = srl;
    this.tvBal = tvBal;
    this.tvChannel = tvChannel;
    this.tvFee = tvFee;
    this.tvReqsTtl = tvReqsTtl;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWalletBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only derives layout parameters from parent.
    // Attachment, if requested, is the explicit addView below, which throws NullPointerException
    // when parent is null.
    View root = inflater.inflate(R.layout.fragment_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWalletBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing view can be reported by name.
    int id;
    // The first failed lookup breaks out with id still set to it. Order matters: a layout lacking
    // both etAmt and tvFee reports etAmt, which is checked earlier.
    missingId: {
      id = R.id.boxChan;
      LinearLayout boxChan = ViewBindings.findChildViewById(rootView, id);
      if (boxChan == null) {
        break missingId;
      }

      id = R.id.btnPay;
      MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btnVerify;
      MaterialButton btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.btnWx;
      MaterialButton btnWx = ViewBindings.findChildViewById(rootView, id);
      if (btnWx == null) {
        break missingId;
      }

      id = R.id.chAli;
      TextView chAli = ViewBindings.findChildViewById(rootView, id);
      if (chAli == null) {
        break missingId;
      }

      id = R.id.chWx;
      TextView chWx = ViewBindings.findChildViewById(rootView, id);
      if (chWx == null) {
        break missingId;
      }

      id = R.id.etAmt;
      EditText etAmt = ViewBindings.findChildViewById(rootView, id);
      if (etAmt == null) {
        break missingId;
      }

      id = R.id.ledgerBox;
      LinearLayout ledgerBox = ViewBindings.findChildViewById(rootView, id);
      if (ledgerBox == null) {
        break missingId;
      }

      id = R.id.packs;
      GridLayout packs = ViewBindings.findChildViewById(rootView, id);
      if (packs == null) {
        break missingId;
      }

      id = R.id.reqsBox;
      LinearLayout reqsBox = ViewBindings.findChildViewById(rootView, id);
      if (reqsBox == null) {
        break missingId;
      }

      // The root is cast here, between the reqsBox and tvBal checks. A root that is not a
      // SwipeRefreshLayout throws ClassCastException at this point, even if later views such as
      // tvBal are also missing.
      SwipeRefreshLayout srl = (SwipeRefreshLayout) rootView;

      id = R.id.tvBal;
      TextView tvBal = ViewBindings.findChildViewById(rootView, id);
      if (tvBal == null) {
        break missingId;
      }

      id = R.id.tvChannel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tvFee;
      TextView tvFee = ViewBindings.findChildViewById(rootView, id);
      if (tvFee == null) {
        break missingId;
      }

      id = R.id.tvReqsTtl;
      TextView tvReqsTtl = ViewBindings.findChildViewById(rootView, id);
      if (tvReqsTtl == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups are satisfied. rootView and srl are passed as the
      // same object.
      return new FragmentWalletBinding((SwipeRefreshLayout) rootView, boxChan, btnPay, btnVerify,
          btnWx, chAli, chWx, etAmt, ledgerBox, packs, reqsBox, srl, tvBal, tvChannel, tvFee,
          tvReqsTtl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException at bind time, with its resource name
    // appended to the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
