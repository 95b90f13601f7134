/*
 * Gives typed access to the nine views of the activity_create layout: three buttons, two text
 * views and four edit fields, all under a ScrollView root. Callers get an instance from one of the
 * two inflate methods, which inflate the layout and pass its root to bind, or call bind directly
 * on a view that has already been inflated. bind looks each view up by id in a fixed order and
 * calls the private constructor only when every lookup succeeds. If any view is missing, it throws
 * a NullPointerException that names the missing view's resource.
 */
package com.jaldetor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jaldetor.R;

public final class ActivityCreateBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, whose ScrollView return type narrows the
     * ViewBinding one so callers need no cast.
     */
    private final ScrollView rootView;

    public final Button btnCreate;

    public final Button btnFacebook;

    public final Button btnGoogle;

    public final TextView createError;

    public final EditText etEmail;

    public final EditText etName;

    public final EditText etPassword;

    public final EditText etUsername;

    public final TextView passHint;

    private ActivityCreateBinding(ScrollView rootView, Button btnCreate, Button btnFacebook,
            Button btnGoogle, TextView createError, EditText etEmail, EditText etName,
            EditText etPassword, EditText etUsername, TextView passHint) {
        this.rootView = rootView;
        this.btnCreate = btnCreate;
        this.btnFacebook = btnFacebook;
        this.btnGoogle = btnGoogle;
        this.createError = createError;
        this.etEmail = etEmail;
        this.etName = etName;
        this.etPassword = etPassword;
        this.etUsername = etUsername;
        this.passHint = passHint;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static ActivityCreateBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToParent false, the null parent is never dereferenced, and the
        // root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    public static ActivityCreateBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the parent build the root's layout
        // params. Attaching by hand keeps root as the inflated layout, since inflate with
        // attachToRoot true would return the parent instead.
        View root = inflater.inflate(R.layout.activity_create, parent, false);
        // When this flag is true, parent must not be null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCreateBinding bind(View rootView) {
        // On a missing view, id holds the first id that could not be found.
        int id;
        // Breaking out of this labeled block at the first null skips the constructor. Because the
        // checks run in a fixed order, if both etEmail and passHint are absent, the error names
        // etEmail.
        missingId: {
            id = R.id.btnCreate;
            Button btnCreate = ViewBindings.findChildViewById(rootView, id);
            if (btnCreate == null) {
                break missingId;
            }

            id = R.id.btnFacebook;
            Button btnFacebook = ViewBindings.findChildViewById(rootView, id);
            if (btnFacebook == null) {
                break missingId;
            }

            id = R.id.btnGoogle;
            Button btnGoogle = ViewBindings.findChildViewById(rootView, id);
            if (btnGoogle == null) {
                break missingId;
            }

            id = R.id.createError;
            TextView createError = ViewBindings.findChildViewById(rootView, id);
            if (createError == null) {
                break missingId;
            }

            id = R.id.etEmail;
            EditText etEmail = ViewBindings.findChildViewById(rootView, id);
            if (etEmail == null) {
                break missingId;
            }

            id = R.id.etName;
            EditText etName = ViewBindings.findChildViewById(rootView, id);
            if (etName == null) {
                break missingId;
            }

            id = R.id.etPassword;
            EditText etPassword = ViewBindings.findChildViewById(rootView, id);
            if (etPassword == null) {
                break missingId;
            }

            id = R.id.etUsername;
            EditText etUsername = ViewBindings.findChildViewById(rootView, id);
            if (etUsername == null) {
                break missingId;
            }

            id = R.id.passHint;
            TextView passHint = ViewBindings.findChildViewById(rootView, id);
            if (passHint == null) {
                break missingId;
            }

            // This line is reached only when all nine lookups found a view; the cast throws
            // ClassCastException if the layout root is not a ScrollView.
            return new ActivityCreateBinding((ScrollView) rootView, btnCreate, btnFacebook,
                    btnGoogle, createError, etEmail, etName, etPassword, etUsername, passHint);
        }
        // Only a break reaches this point, so id always names the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
