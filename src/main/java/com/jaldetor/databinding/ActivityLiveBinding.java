/*
 * Gives typed access to the activity_live layout: two buttons, an image view and three text views
 * under a LinearLayout root. Either inflate method inflates that layout and passes the result to
 * bind, which the caller may also use on a view it already has. bind resolves the six views by id
 * in a fixed order and creates the instance only when none is missing; otherwise it throws a
 * NullPointerException that names the missing view's resource.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class ActivityLiveBinding implements ViewBinding {
    /**
     * getRoot returns this field typed as LinearLayout, which narrows ViewBinding's View return
     * type.
     */
    private final LinearLayout rootView;

    public final Button btnBackChat;

    public final Button btnResetZoom;

    public final ImageView liveImage;

    public final TextView liveLatency;

    public final TextView liveStall;

    public final TextView nowRunning;

    private ActivityLiveBinding(LinearLayout rootView, Button btnBackChat, Button btnResetZoom,
            ImageView liveImage, TextView liveLatency, TextView liveStall, TextView nowRunning) {
        this.rootView = rootView;
        this.btnBackChat = btnBackChat;
        this.btnResetZoom = btnResetZoom;
        this.liveImage = liveImage;
        this.liveLatency = liveLatency;
        this.liveStall = liveStall;
        this.nowRunning = nowRunning;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLiveBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLiveBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is given only so it can supply the root's layout params. Attaching by hand
        // keeps root as the inflated layout, because inflate with attachToRoot true returns the
        // parent.
        View root = inflater.inflate(R.layout.activity_live, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true makes this addView call throw a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityLiveBinding bind(View rootView) {
        // On a missing view, id holds the first id that could not be found.
        int id;
        // Each null lookup breaks out of this labeled block before the constructor runs, leaving
        // id set to that lookup. With liveLatency and nowRunning both absent, the message names
        // liveLatency, since its check comes first.
        missingId: {
            id = R.id.btnBackChat;
            Button btnBackChat = ViewBindings.findChildViewById(rootView, id);
            if (btnBackChat == null) {
                break missingId;
            }

            id = R.id.btnResetZoom;
            Button btnResetZoom = ViewBindings.findChildViewById(rootView, id);
            if (btnResetZoom == null) {
                break missingId;
            }

            id = R.id.liveImage;
            ImageView liveImage = ViewBindings.findChildViewById(rootView, id);
            if (liveImage == null) {
                break missingId;
            }

            id = R.id.liveLatency;
            TextView liveLatency = ViewBindings.findChildViewById(rootView, id);
            if (liveLatency == null) {
                break missingId;
            }

            id = R.id.liveStall;
            TextView liveStall = ViewBindings.findChildViewById(rootView, id);
            if (liveStall == null) {
                break missingId;
            }

            id = R.id.nowRunning;
            TextView nowRunning = ViewBindings.findChildViewById(rootView, id);
            if (nowRunning == null) {
                break missingId;
            }

            // All six views were found by this point; the cast still throws ClassCastException if
            // the root is not a LinearLayout.
            return new ActivityLiveBinding((LinearLayout) rootView, btnBackChat, btnResetZoom,
                    liveImage, liveLatency, liveStall, nowRunning);
        }
        // The message names the resource in package:type/entry form, e.g.
        // "com.jaldetor:id/liveImage".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
