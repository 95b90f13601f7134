/*
 * Binds the activity_setup layout to fifteen typed fields under a ScrollView root: seven Buttons,
 * four LinearLayouts and four TextViews. Both inflate methods lead into bind, which requires every
 * one of the fifteen ids, btnDownload included. It throws a NullPointerException naming the first
 * absent id in its lookup order. Nothing is returned until all lookups pass, so a caller gets
 * either a binding with every field non-null or an exception.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

/**
 * ViewBinding simple de activity_setup.
 * Usa: @id/greet, @id/scanStep, @id/btnStart, @id/waitLine, @id/btnScan,
 *      @id/btnCopyLink, @id/btnPair, @id/scanMsg, @id/verifyStep,
 *      @id/codeBoxes, @id/btnTyped, @id/btnResend, @id/codeMsg, @id/codeWrap
 */
public final class ActivitySetupBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot, whose override narrows the return type to
     * ScrollView.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnCopyLink;

    /**
     * Required by bind like every other field, so the layout must define btnDownload as a Button.
     */
    @NonNull
    public final Button btnDownload;

    @NonNull
    public final Button btnPair;

    @NonNull
    public final Button btnResend;

    @NonNull
    public final Button btnScan;

    @NonNull
    public final Button btnStart;

    @NonNull
    public final Button btnTyped;

    /**
     * Typed as LinearLayout, so the element with this id must be a LinearLayout or a subclass of
     * it, or the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final LinearLayout codeBoxes;

    @NonNull
    public final TextView codeMsg;

    @NonNull
    public final LinearLayout codeWrap;

    @NonNull
    public final TextView greet;

    @NonNull
    public final TextView scanMsg;

    @NonNull
    public final LinearLayout scanStep;

    @NonNull
    public final LinearLayout verifyStep;

    @NonNull
    public final TextView waitLine;

    /**
     * Parameter order is alphabetical by id and matches the call in bind one to one. With seven
     * Button parameters in a row, reordering either side still compiles but puts the wrong buttons
     * in the fields.
     */
    private ActivitySetupBinding(
            @NonNull ScrollView rootView,
            @NonNull Button btnCopyLink,
            @NonNull Button btnDownload,
            @NonNull Button btnPair,
            @NonNull Button btnResend,
            @NonNull Button btnScan,
            @NonNull Button btnStart,
            @NonNull Button btnTyped,
            @NonNull LinearLayout codeBoxes,
            @NonNull TextView codeMsg,
            @NonNull LinearLayout codeWrap,
            @NonNull TextView greet,
            @NonNull TextView scanMsg,
            @NonNull LinearLayout scanStep,
            @NonNull LinearLayout verifyStep,
            @NonNull TextView waitLine
    ) {
        this.rootView = rootView;
        this.btnCopyLink = btnCopyLink;
        this.btnDownload = btnDownload;
        this.btnPair = btnPair;
        this.btnResend = btnResend;
        this.btnScan = btnScan;
        this.btnStart = btnStart;
        this.btnTyped = btnTyped;
        this.codeBoxes = codeBoxes;
        this.codeMsg = codeMsg;
        this.codeWrap = codeWrap;
        this.greet = greet;
        this.scanMsg = scanMsg;
        this.scanStep = scanStep;
        this.verifyStep = verifyStep;
        this.waitLine = waitLine;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflate(inflater, null, false): the root is created detached, without layout
     * parameters from any parent.
     */
    @NonNull
    public static ActivitySetupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySetupBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToParent is never passed to the inflater. The root is added with addView
        // afterwards, so a true value with a null parent throws there, before bind runs.
        View root = inflater.inflate(R.layout.activity_setup, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivitySetupBinding bind(@NonNull View rootView) {
        // Assigned inside each lookup call, so when a check fails it still holds the id that was
        // searched.
        int id;

        Button btnCopyLink = ViewBindings.findChildViewById(rootView, id = R.id.btnCopyLink);
        if (btnCopyLink == null) throw missing(rootView, id);

        Button btnDownload = ViewBindings.findChildViewById(rootView, id = R.id.btnDownload);
        if (btnDownload == null) throw missing(rootView, id);

        Button btnPair = ViewBindings.findChildViewById(rootView, id = R.id.btnPair);
        if (btnPair == null) throw missing(rootView, id);

        // btnResend is searched only below this root, so a view with the same id in another layout
        // does not affect the lookup.
        Button btnResend = ViewBindings.findChildViewById(rootView, id = R.id.btnResend);
        if (btnResend == null) throw missing(rootView, id);

        Button btnScan = ViewBindings.findChildViewById(rootView, id = R.id.btnScan);
        if (btnScan == null) throw missing(rootView, id);

        Button btnStart = ViewBindings.findChildViewById(rootView, id = R.id.btnStart);
        if (btnStart == null) throw missing(rootView, id);

        Button btnTyped = ViewBindings.findChildViewById(rootView, id = R.id.btnTyped);
        if (btnTyped == null) throw missing(rootView, id);

        LinearLayout codeBoxes = ViewBindings.findChildViewById(rootView, id = R.id.codeBoxes);
        if (codeBoxes == null) throw missing(rootView, id);

        TextView codeMsg = ViewBindings.findChildViewById(rootView, id = R.id.codeMsg);
        if (codeMsg == null) throw missing(rootView, id);

        LinearLayout codeWrap = ViewBindings.findChildViewById(rootView, id = R.id.codeWrap);
        if (codeWrap == null) throw missing(rootView, id);

        TextView greet = ViewBindings.findChildViewById(rootView, id = R.id.greet);
        if (greet == null) throw missing(rootView, id);

        TextView scanMsg = ViewBindings.findChildViewById(rootView, id = R.id.scanMsg);
        if (scanMsg == null) throw missing(rootView, id);

        LinearLayout scanStep = ViewBindings.findChildViewById(rootView, id = R.id.scanStep);
        if (scanStep == null) throw missing(rootView, id);

        LinearLayout verifyStep = ViewBindings.findChildViewById(rootView, id = R.id.verifyStep);
        if (verifyStep == null) throw missing(rootView, id);

        TextView waitLine = ViewBindings.findChildViewById(rootView, id = R.id.waitLine);
        if (waitLine == null) throw missing(rootView, id);

        // The cast runs after all fifteen lookups, so a root that contains every id but is not a
        // ScrollView fails here.
        return new ActivitySetupBinding(
                (ScrollView) rootView,
                btnCopyLink, btnDownload, btnPair, btnResend,
                btnScan, btnStart, btnTyped,
                codeBoxes, codeMsg, codeWrap,
                greet, scanMsg, scanStep, verifyStep, waitLine
        );
    }

    /**
     * Returns the exception so bind can throw it at each check. The message carries the full
     * resource name from getResourceName, in the form package:id/waitLine.
     */
    private static NullPointerException missing(View rootView, int missingId) {
        String name = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}
