/*
 * Binds the activity_pc_detail layout by inflating it or by taking an existing tree. It finds nine
 * required views by id below a ScrollView root and exposes them as final public fields. Lookups
 * run in a fixed order, and the first one that fails stops binding with a NullPointerException
 * naming that id, so a binding with some fields unset is never returned.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

/**
 * ViewBinding simple de activity_pc_detail.
 * Usa: @id/pcName, @id/pcStatus, @id/pcMeta, @id/etRename, @id/btnSaveName,
 *      @id/permCard, @id/btnCommand, @id/btnLive, @id/btnRevoke
 */
public final class ActivityPcDetailBinding implements ViewBinding {

    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnCommand;

    @NonNull
    public final Button btnLive;

    @NonNull
    public final Button btnRevoke;

    @NonNull
    public final Button btnSaveName;

    @NonNull
    public final EditText etRename;

    @NonNull
    public final TextView pcMeta;

    @NonNull
    public final TextView pcName;

    @NonNull
    public final TextView pcStatus;

    @NonNull
    public final LinearLayout permCard;

    /**
     * bind passes these arguments by position. Four Buttons and three TextViews share types, so
     * the order here and in the call must match exactly, or views end up in the wrong fields
     * without a compile error.
     */
    private ActivityPcDetailBinding(
            @NonNull ScrollView rootView,
            @NonNull Button btnCommand,
            @NonNull Button btnLive,
            @NonNull Button btnRevoke,
            @NonNull Button btnSaveName,
            @NonNull EditText etRename,
            @NonNull TextView pcMeta,
            @NonNull TextView pcName,
            @NonNull TextView pcStatus,
            @NonNull LinearLayout permCard
    ) {
        this.rootView = rootView;
        this.btnCommand = btnCommand;
        this.btnLive = btnLive;
        this.btnRevoke = btnRevoke;
        this.btnSaveName = btnSaveName;
        this.etRename = etRename;
        this.pcMeta = pcMeta;
        this.pcName = pcName;
        this.pcStatus = pcStatus;
        this.permCard = permCard;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the root are not applied and nothing is
     * attached.
     */
    @NonNull
    public static ActivityPcDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityPcDetailBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // With a parent, the root gets layout parameters generated by that parent. If
        // attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        View root = inflater.inflate(R.layout.activity_pc_detail, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityPcDetailBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup, assigned inside each call, so missing reports the
        // one that just failed.
        int id;

        Button btnCommand = ViewBindings.findChildViewById(rootView, id = R.id.btnCommand);
        if (btnCommand == null) throw missing(rootView, id);

        Button btnLive = ViewBindings.findChildViewById(rootView, id = R.id.btnLive);
        if (btnLive == null) throw missing(rootView, id);

        Button btnRevoke = ViewBindings.findChildViewById(rootView, id = R.id.btnRevoke);
        if (btnRevoke == null) throw missing(rootView, id);

        Button btnSaveName = ViewBindings.findChildViewById(rootView, id = R.id.btnSaveName);
        if (btnSaveName == null) throw missing(rootView, id);

        // etRename must be an EditText in the layout; a view of another class under this id makes
        // the assignment throw ClassCastException rather than yield null.
        EditText etRename = ViewBindings.findChildViewById(rootView, id = R.id.etRename);
        if (etRename == null) throw missing(rootView, id);

        TextView pcMeta = ViewBindings.findChildViewById(rootView, id = R.id.pcMeta);
        if (pcMeta == null) throw missing(rootView, id);

        TextView pcName = ViewBindings.findChildViewById(rootView, id = R.id.pcName);
        if (pcName == null) throw missing(rootView, id);

        TextView pcStatus = ViewBindings.findChildViewById(rootView, id = R.id.pcStatus);
        if (pcStatus == null) throw missing(rootView, id);

        LinearLayout permCard = ViewBindings.findChildViewById(rootView, id = R.id.permCard);
        if (permCard == null) throw missing(rootView, id);

        // The root cast happens only after all nine lookups pass, so a root that is not a
        // ScrollView but has every id fails here.
        return new ActivityPcDetailBinding(
                (ScrollView) rootView,
                btnCommand, btnLive, btnRevoke, btnSaveName,
                etRename, pcMeta, pcName, pcStatus, permCard
        );
    }

    /**
     * getResourceName turns the numeric id into its package:id/entry name for the message. It
     * throws Resources.NotFoundException for an id that rootView's resources do not define.
     */
    private static NullPointerException missing(View rootView, int missingId) {
        String name = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}
