/*
 * Holds typed references to the views of the activity_login layout, so callers reach them through
 * fields instead of repeated lookups. Both inflate methods build the view tree and hand it to
 * bind, and bind can also take a tree that is already inflated. bind looks up all 22 required
 * views by id, throws on the first one it cannot find, and only then calls the private
 * constructor. The root is kept privately and returned by getRoot as a ScrollView, so the layout's
 * root must be a ScrollView.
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
 * ViewBinding simple de activity_login.
 * Equivale a tener: @layout/activity_login, @id/etUsername, @id/etPassword, etc.
 */
public final class ActivityLoginBinding implements ViewBinding {

    /**
     * Root of the bound tree; it is private and reached only through getRoot, which returns it
     * with the narrower ScrollView type.
     */
    @NonNull
    private final ScrollView rootView;

    // ── Password section ───────────────────────────────────────────────────
    @NonNull
    public final EditText etUsername;
    @NonNull
    public final EditText etPassword;
    @NonNull
    public final TextView loginError;
    @NonNull
    public final LinearLayout passwordForm;
    @NonNull
    public final Button btnLogin;
    @NonNull
    public final Button btnForgot;
    @NonNull
    public final Button btnCreate;
    @NonNull
    public final Button btnPhone;

    // ── Phone section ──────────────────────────────────────────────────────
    @NonNull
    public final LinearLayout phoneForm;
    @NonNull
    public final TextView phoneTestChip;
    @NonNull
    public final EditText etPhone;
    @NonNull
    public final Button btnSendCode;
    @NonNull
    public final TextView phoneSentLine;
    @NonNull
    public final LinearLayout phoneBoxes;
    @NonNull
    public final Button btnVerifyPhone;
    @NonNull
    public final Button btnResend;
    @NonNull
    public final TextView phoneCountdown;
    @NonNull
    public final TextView phoneCodeError;

    // ── Social / back ──────────────────────────────────────────────────────
    @NonNull
    public final Button btnGoogle;
    @NonNull
    public final Button btnFacebook;
    @NonNull
    public final Button btnBackToPassword;

    // ── phoneStep2 (contenedor) ────────────────────────────────────────────
    @NonNull
    public final LinearLayout phoneStep2;

    /**
     * bind passes these arguments by position in exactly this order. Many of them share the type
     * Button, EditText or TextView, so swapping two of the same type would still compile and would
     * silently put the wrong view in a field.
     */
    private ActivityLoginBinding(
            @NonNull ScrollView rootView,
            @NonNull Button btnBackToPassword,
            @NonNull Button btnCreate,
            @NonNull Button btnFacebook,
            @NonNull Button btnForgot,
            @NonNull Button btnGoogle,
            @NonNull Button btnLogin,
            @NonNull Button btnPhone,
            @NonNull Button btnResend,
            @NonNull Button btnSendCode,
            @NonNull Button btnVerifyPhone,
            @NonNull EditText etPassword,
            @NonNull EditText etPhone,
            @NonNull EditText etUsername,
            @NonNull TextView loginError,
            @NonNull LinearLayout passwordForm,
            @NonNull LinearLayout phoneBoxes,
            @NonNull TextView phoneCodeError,
            @NonNull TextView phoneCountdown,
            @NonNull LinearLayout phoneForm,
            @NonNull TextView phoneSentLine,
            @NonNull LinearLayout phoneStep2,
            @NonNull TextView phoneTestChip
    ) {
        this.rootView = rootView;
        this.btnBackToPassword = btnBackToPassword;
        this.btnCreate = btnCreate;
        this.btnFacebook = btnFacebook;
        this.btnForgot = btnForgot;
        this.btnGoogle = btnGoogle;
        this.btnLogin = btnLogin;
        this.btnPhone = btnPhone;
        this.btnResend = btnResend;
        this.btnSendCode = btnSendCode;
        this.btnVerifyPhone = btnVerifyPhone;
        this.etPassword = etPassword;
        this.etPhone = etPhone;
        this.etUsername = etUsername;
        this.loginError = loginError;
        this.passwordForm = passwordForm;
        this.phoneBoxes = phoneBoxes;
        this.phoneCodeError = phoneCodeError;
        this.phoneCountdown = phoneCountdown;
        this.phoneForm = phoneForm;
        this.phoneSentLine = phoneSentLine;
        this.phoneStep2 = phoneStep2;
        this.phoneTestChip = phoneTestChip;
    }

    /**
     * Overrides ViewBinding.getRoot with a ScrollView return type, so callers get the root without
     * a cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the layout_ attributes on the root produce no layout parameters
     * and nothing is attached.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLoginBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent without attaching lets the inflater turn the root's layout_ attributes
        // into layout parameters for that parent; attaching is then done by hand. When
        // attachToParent is true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // Each lookup assigns its id here inside the call, so when a check fails this still holds
        // that view's id and missing can name it.
        int id;

        // findChildViewById searches the children of rootView and their descendants and returns
        // null when the id is absent. Its generic result is cast to Button on assignment, so a
        // view with this id but another class raises ClassCastException instead.
        Button btnBackToPassword = ViewBindings.findChildViewById(rootView, id = R.id.btnBackToPassword);
        if (btnBackToPassword == null) throw missing(rootView, id);

        // Lookups run in this fixed order and stop at the first failure, so if several views are
        // absent only the earliest is reported, for example btnBackToPassword before btnCreate.
        Button btnCreate = ViewBindings.findChildViewById(rootView, id = R.id.btnCreate);
        if (btnCreate == null) throw missing(rootView, id);

        Button btnFacebook = ViewBindings.findChildViewById(rootView, id = R.id.btnFacebook);
        if (btnFacebook == null) throw missing(rootView, id);

        Button btnForgot = ViewBindings.findChildViewById(rootView, id = R.id.btnForgot);
        if (btnForgot == null) throw missing(rootView, id);

        Button btnGoogle = ViewBindings.findChildViewById(rootView, id = R.id.btnGoogle);
        if (btnGoogle == null) throw missing(rootView, id);

        Button btnLogin = ViewBindings.findChildViewById(rootView, id = R.id.btnLogin);
        if (btnLogin == null) throw missing(rootView, id);

        Button btnPhone = ViewBindings.findChildViewById(rootView, id = R.id.btnPhone);
        if (btnPhone == null) throw missing(rootView, id);

        Button btnResend = ViewBindings.findChildViewById(rootView, id = R.id.btnResend);
        if (btnResend == null) throw missing(rootView, id);

        Button btnSendCode = ViewBindings.findChildViewById(rootView, id = R.id.btnSendCode);
        if (btnSendCode == null) throw missing(rootView, id);

        Button btnVerifyPhone = ViewBindings.findChildViewById(rootView, id = R.id.btnVerifyPhone);
        if (btnVerifyPhone == null) throw missing(rootView, id);

        EditText etPassword = ViewBindings.findChildViewById(rootView, id = R.id.etPassword);
        if (etPassword == null) throw missing(rootView, id);

        EditText etPhone = ViewBindings.findChildViewById(rootView, id = R.id.etPhone);
        if (etPhone == null) throw missing(rootView, id);

        EditText etUsername = ViewBindings.findChildViewById(rootView, id = R.id.etUsername);
        if (etUsername == null) throw missing(rootView, id);

        TextView loginError = ViewBindings.findChildViewById(rootView, id = R.id.loginError);
        if (loginError == null) throw missing(rootView, id);

        LinearLayout passwordForm = ViewBindings.findChildViewById(rootView, id = R.id.passwordForm);
        if (passwordForm == null) throw missing(rootView, id);

        LinearLayout phoneBoxes = ViewBindings.findChildViewById(rootView, id = R.id.phoneBoxes);
        if (phoneBoxes == null) throw missing(rootView, id);

        TextView phoneCodeError = ViewBindings.findChildViewById(rootView, id = R.id.phoneCodeError);
        if (phoneCodeError == null) throw missing(rootView, id);

        TextView phoneCountdown = ViewBindings.findChildViewById(rootView, id = R.id.phoneCountdown);
        if (phoneCountdown == null) throw missing(rootView, id);

        LinearLayout phoneForm = ViewBindings.findChildViewById(rootView, id = R.id.phoneForm);
        if (phoneForm == null) throw missing(rootView, id);

        TextView phoneSentLine = ViewBindings.findChildViewById(rootView, id = R.id.phoneSentLine);
        if (phoneSentLine == null) throw missing(rootView, id);

        LinearLayout phoneStep2 = ViewBindings.findChildViewById(rootView, id = R.id.phoneStep2);
        if (phoneStep2 == null) throw missing(rootView, id);

        TextView phoneTestChip = ViewBindings.findChildViewById(rootView, id = R.id.phoneTestChip);
        // Reaching the constructor means all 22 views were found with the expected classes, so no
        // field of the result is null.
        if (phoneTestChip == null) throw missing(rootView, id);

        // The cast needs the root to be a ScrollView; a tree of another root class that contains
        // every id fails here with ClassCastException, after all lookups have passed.
        return new ActivityLoginBinding(
                (ScrollView) rootView,
                btnBackToPassword,
                btnCreate,
                btnFacebook,
                btnForgot,
                btnGoogle,
                btnLogin,
                btnPhone,
                btnResend,
                btnSendCode,
                btnVerifyPhone,
                etPassword,
                etPhone,
                etUsername,
                loginError,
                passwordForm,
                phoneBoxes,
                phoneCodeError,
                phoneCountdown,
                phoneForm,
                phoneSentLine,
                phoneStep2,
                phoneTestChip
        );
    }

    /**
     * Builds the exception but does not throw it, so each check can write throw missing(...) as
     * one statement. getResourceName gives the full name in the form package:id/entry, and it
     * throws Resources.NotFoundException for an id that rootView's resources do not define.
     */
    private static NullPointerException missing(View rootView, int missingId) {
        String name = rootView.getResources().getResourceName(missingId);
        return new NullPointerException("Missing required view with ID: " + name);
    }
}
