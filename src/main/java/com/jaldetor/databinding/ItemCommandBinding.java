/*
 * Binds the item_command layout: nine required children plus the LinearLayout root, held in public
 * final fields that bind fills once. Both inflate methods route through bind. A missing id throws
 * a NullPointerException naming the first absent view, checked from btnCancel to cmdText. A child
 * of the wrong type, or a root that is not a LinearLayout, throws ClassCastException.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class ItemCommandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnRetry;

  /**
   * A LinearLayout container found by id, separate from the root; any views inside it have no
   * fields here.
   */
  @NonNull
  public final LinearLayout cmdClarify;

  @NonNull
  public final TextView cmdError;

  /**
   * The only ImageView in the binding; this class sets no image on it.
   */
  @NonNull
  public final ImageView cmdProof;

  @NonNull
  public final TextView cmdProofText;

  @NonNull
  public final TextView cmdState;

  @NonNull
  public final TextView cmdText;

  /**
   * Private, so only bind builds an instance, and only after every lookup has returned non-null.
   */
  private ItemCommandBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnConfirm, @NonNull Button btnRetry, @NonNull LinearLayout cmdClarify,
      @NonNull TextView cmdError, @NonNull ImageView cmdProof, @NonNull TextView cmdProofText,
      @NonNull TextView cmdState, @NonNull TextView cmdText) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.btnRetry = btnRetry;
    this.cmdClarify = cmdClarify;
    this.cmdError = cmdError;
    this.cmdProof = cmdProof;
    this.cmdProofText = cmdProofText;
    this.cmdState = cmdState;
    this.cmdText = cmdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCommandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCommandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only; attaching happens by hand below, so
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_command, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCommandBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups stop at the first null, and id holds that view's id. For example, if cmdProof and
      // cmdState are both missing, btnCancel through cmdError succeed, cmdProof fails, and the
      // message names cmdProof.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.cmdClarify;
      LinearLayout cmdClarify = ViewBindings.findChildViewById(rootView, id);
      if (cmdClarify == null) {
        break missingId;
      }

      id = R.id.cmdError;
      TextView cmdError = ViewBindings.findChildViewById(rootView, id);
      if (cmdError == null) {
        break missingId;
      }

      id = R.id.cmdProof;
      ImageView cmdProof = ViewBindings.findChildViewById(rootView, id);
      if (cmdProof == null) {
        break missingId;
      }

      id = R.id.cmdProofText;
      TextView cmdProofText = ViewBindings.findChildViewById(rootView, id);
      if (cmdProofText == null) {
        break missingId;
      }

      id = R.id.cmdState;
      TextView cmdState = ViewBindings.findChildViewById(rootView, id);
      if (cmdState == null) {
        break missingId;
      }

      id = R.id.cmdText;
      TextView cmdText = ViewBindings.findChildViewById(rootView, id);
      if (cmdText == null) {
        break missingId;
      }

      return new ItemCommandBinding((LinearLayout) rootView, btnCancel, btnConfirm, btnRetry,
          cmdClarify, cmdError, cmdProof, cmdProofText, cmdState, cmdText);
    }
    // Reached only by a break. The int id becomes a readable resource name for the message; an id
    // these resources do not know throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
