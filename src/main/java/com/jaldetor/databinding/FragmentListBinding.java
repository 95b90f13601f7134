/*
 * Binds the fragment_list layout: a LinearLayout root plus a LinearLayout listBody, a Button and a
 * TextView, resolved once by bind and kept in final fields. Both inflate methods end in bind. bind
 * throws, naming the first absent id in the order listBody, listPrimary, listTitle.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class FragmentListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout listBody;

  @NonNull
  public final Button listPrimary;

  @NonNull
  public final TextView listTitle;

  private FragmentListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout listBody,
      @NonNull Button listPrimary, @NonNull TextView listTitle) {
    this.rootView = rootView;
    this.listBody = listBody;
    this.listPrimary = listPrimary;
    this.listTitle = listTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left unattached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout parameters; attaching is done below by hand, so
    // attachToParent true with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.listBody;
      LinearLayout listBody = ViewBindings.findChildViewById(rootView, id);
      if (listBody == null) {
        break missingId;
      }

      id = R.id.listPrimary;
      Button listPrimary = ViewBindings.findChildViewById(rootView, id);
      if (listPrimary == null) {
        break missingId;
      }

      id = R.id.listTitle;
      TextView listTitle = ViewBindings.findChildViewById(rootView, id);
      if (listTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the tree's root is not a LinearLayout.
      return new FragmentListBinding((LinearLayout) rootView, listBody, listPrimary, listTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
