/*
 * Binds the activity_simple_list layout, a LinearLayout root with two required children found by
 * id: simpleBody and simpleTitle. The inflate methods create the tree and call bind. bind throws a
 * NullPointerException naming the first missing id, or a ClassCastException if a child or the root
 * has another class.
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

/**
 * ViewBinding simple de activity_simple_list.
 * Uso: b.simpleTitle  /  b.simpleBody
 */
public final class ActivitySimpleListBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout simpleBody;

    @NonNull
    public final TextView simpleTitle;

    private ActivitySimpleListBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout simpleBody,
            @NonNull TextView simpleTitle
    ) {
        this.rootView = rootView;
        this.simpleBody = simpleBody;
        this.simpleTitle = simpleTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySimpleListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySimpleListBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating with parent but without attaching gives the root layout parameters from that
        // parent. addView then needs parent to be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_simple_list, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivitySimpleListBinding bind(@NonNull View rootView) {
        int id;

        // simpleBody is checked first, so if both ids are absent the error names simpleBody.
        LinearLayout simpleBody = ViewBindings.findChildViewById(rootView, id = R.id.simpleBody);
        if (simpleBody == null) throw missing(rootView, id);

        TextView simpleTitle = ViewBindings.findChildViewById(rootView, id = R.id.simpleTitle);
        if (simpleTitle == null) throw missing(rootView, id);

        return new ActivitySimpleListBinding((LinearLayout) rootView, simpleBody, simpleTitle);
    }

    /**
     * getResourceName supplies the readable id name for the message. It throws
     * Resources.NotFoundException itself if the id is unknown to rootView's resources.
     */
    private static NullPointerException missing(View rootView, int missingId) {
        String name = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}
