/*
 * Binds the item_bubble layout, whose LinearLayout root is also exposed as bubbleRoot next to the
 * one required child, bubbleText. Inflating and binding work as in the other bindings, but only
 * bubbleText is looked up by id.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class ItemBubbleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bubbleRoot;

  @NonNull
  public final TextView bubbleText;

  private ItemBubbleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bubbleRoot,
      @NonNull TextView bubbleText) {
    this.rootView = rootView;
    this.bubbleRoot = bubbleRoot;
    this.bubbleText = bubbleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_bubble, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBubbleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when bubbleText exists. No id is checked for bubbleRoot because it
      // is this same root view.
      LinearLayout rootView0 = (LinearLayout) rootView;

      id = R.id.bubbleText;
      TextView bubbleText = ViewBindings.findChildViewById(rootView, id);
      if (bubbleText == null) {
        break missingId;
      }

      // rootView0 is passed twice, so getRoot() and bubbleRoot return one object, and a change
      // made through either reaches the same view.
      return new ItemBubbleBinding(rootView0, rootView0, bubbleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
