/*
 * Wraps a view tree inflated from the dialog_secure_password layout, keeping its LinearLayout root
 * and five required children in final fields. Callers either inflate a new tree, where both
 * inflate methods end in bind, or pass an existing tree straight to bind. bind resolves every
 * child once, so no public field is ever null and none needs another lookup.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class DialogSecurePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button spCancel;

  @NonNull
  public final EditText spPassword;

  @NonNull
  public final CheckBox spSave;

  @NonNull
  public final Button spSend;

  @NonNull
  public final TextView spTarget;

  private DialogSecurePasswordBinding(@NonNull LinearLayout rootView, @NonNull Button spCancel,
      @NonNull EditText spPassword, @NonNull CheckBox spSave, @NonNull Button spSend,
      @NonNull TextView spTarget) {
    this.rootView = rootView;
    this.spCancel = spCancel;
    this.spPassword = spPassword;
    this.spSave = spSave;
    this.spSend = spSend;
    this.spTarget = spTarget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout parameters and is attached
    // nowhere; the caller must add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecurePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout parameters, and the inflater is always told not to
    // attach. Attaching is done by hand below, so passing attachToParent true with a null parent
    // throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_secure_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurePasswordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is overwritten before each lookup, and the lookup stops at the first null. After a
      // break, id names the first missing view in this order; if both spCancel and spTarget are
      // absent, the message names spCancel.
      id = R.id.spCancel;
      Button spCancel = ViewBindings.findChildViewById(rootView, id);
      if (spCancel == null) {
        break missingId;
      }

      id = R.id.spPassword;
      EditText spPassword = ViewBindings.findChildViewById(rootView, id);
      if (spPassword == null) {
        break missingId;
      }

      id = R.id.spSave;
      CheckBox spSave = ViewBindings.findChildViewById(rootView, id);
      if (spSave == null) {
        break missingId;
      }

      id = R.id.spSend;
      Button spSend = ViewBindings.findChildViewById(rootView, id);
      if (spSend == null) {
        break missingId;
      }

      id = R.id.spTarget;
      TextView spTarget = ViewBindings.findChildViewById(rootView, id);
      if (spTarget == null) {
        break missingId;
      }

      // If the tree's root is not a LinearLayout, this cast throws ClassCastException, even when
      // all five children were found.
      return new DialogSecurePasswordBinding((LinearLayout) rootView, spCancel, spPassword, spSave,
          spSend, spTarget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
