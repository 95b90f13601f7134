/*
 * Gives typed access to the two required views of the activity_main layout, a BottomNavigationView
 * and a FrameLayout, under a LinearLayout root. Both inflate methods end in bind. bind throws a
 * NullPointerException naming the first id it cannot find, and a ClassCastException if the root is
 * not a LinearLayout.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jaldetor.R;

/**
 * ViewBinding simple de activity_main.
 * Usa: @id/bottomNav, @id/mainContainer
 */
public final class ActivityMainBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNav;

    @NonNull
    public final FrameLayout mainContainer;

    private ActivityMainBinding(
            @NonNull LinearLayout rootView,
            @NonNull BottomNavigationView bottomNav,
            @NonNull FrameLayout mainContainer
    ) {
        this.rootView = rootView;
        this.bottomNav = bottomNav;
        this.mainContainer = mainContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflating against parent without attaching gives the root layout parameters from that
        // parent. addView then attaches it by hand, so parent must be non-null when attachToParent
        // is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;

        // bottomNav is looked up before mainContainer, so when both are absent the message names
        // bottomNav.
        BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id = R.id.bottomNav);
        if (bottomNav == null) throw missing(rootView, id);

        FrameLayout mainContainer = ViewBindings.findChildViewById(rootView, id = R.id.mainContainer);
        if (mainContainer == null) throw missing(rootView, id);

        return new ActivityMainBinding((LinearLayout) rootView, bottomNav, mainContainer);
    }

    /**
     * Returns the exception rather than throwing it, so each check can use throw missing(...) as a
     * single statement.
     */
    private static NullPointerException missing(View rootView, int missingId) {
        String name = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}
