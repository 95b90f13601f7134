/*
 * Gives typed access to the activity_forgot layout, which has a LinearLayout root holding a send
 * button, a text line and an email field. The inflate methods inflate that layout and hand its
 * root to bind. bind finds the three views by id, in order, before building the instance, and
 * otherwise throws a NullPointerException naming the first view it could not find.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class ActivityForgotBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final Button btnSend;

    public final TextView doneLine;

    public final EditText etEmail;

    private ActivityForgotBinding(LinearLayout rootView, Button btnSend, TextView doneLine,
            EditText etEmail) {
        this.rootView = rootView;
        this.btnSend = btnSend;
        this.doneLine = doneLine;
        this.etEmail = etEmail;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityForgotBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityForgotBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the parent only supplies layout params. The view passed to
        // bind is then the inflated layout rather than the parent.
        View root = inflater.inflate(R.layout.activity_forgot, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true, or this call throws a
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityForgotBinding bind(View rootView) {
        // On a missing view, id holds the first id that could not be found.
        int id;
        // The checks run in the order btnSend, doneLine, etEmail, so a layout missing both
        // doneLine and etEmail is reported as missing doneLine.
        missingId: {
            id = R.id.btnSend;
            Button btnSend = ViewBindings.findChildViewById(rootView, id);
            if (btnSend == null) {
                break missingId;
            }

            id = R.id.doneLine;
            TextView doneLine = ViewBindings.findChildViewById(rootView, id);
            if (doneLine == null) {
                break missingId;
            }

            id = R.id.etEmail;
            EditText etEmail = ViewBindings.findChildViewById(rootView, id);
            if (etEmail == null) {
                break missingId;
            }

            // If the root view is not a LinearLayout, the cast throws ClassCastException even
            // though all three lookups succeeded.
            return new ActivityForgotBinding((LinearLayout) rootView, btnSend, doneLine, etEmail);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
