/*
 * Prefills the e-mail field from the stored session. Log-in writes the trimmed e-mail, the
 * password and the log-in type to the session, then asks the host activity to send them; register
 * swaps in the sign-up screen.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.paptap.R;

import devTools.appHelpers;

/**
 * The owner's log-in form (AdminPreview's first screen): e-mail and password, kept as the stored
 * log-in, then AdminPreview.sendLogin(). An owner with no account goes on to RegisterFragment.
 */
public class LoginFragment extends extendAdminFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the shared view field first, because the base onCreateView returns
        // that field and the lookups below use it.
        view = inflater.inflate(R.layout.admin_preview_login_fragment, container, false);
        // The base stores the inflater and container and builds the fonts; what it returns is this
        // same view.
        super.onCreateView(inflater, container, savedInstanceState);
        ((EditText) view.findViewById(R.id.emailText)).setText(appHelpers.getSession("AdminEmail", getContext()));
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The base reacts only to the form save button, with formAction set by fillForm, which
        // this screen never calls.
        super.onClick(v);
        if (v.getId() == R.id.btn_login) {
            // "1" is kept both in the static shared by the admin screens and in the session.
            loginType = "1";
            appHelpers.setSession("AdminEmail", ((EditText) view.findViewById(R.id.emailText)).getText().toString().trim(), getContext());
            appHelpers.setSession("AdminPassword", ((EditText) view.findViewById(R.id.passwordText)).getText().toString().trim(), getContext());
            appHelpers.setSession("AdminLoginType", loginType, getContext());
            ((AdminPreview) getActivity()).sendLogin();
        }
        // A separate if rather than else; the two ids differ, so one click runs at most one
        // branch.
        if (v.getId() == R.id.btn_register) {
            ((AdminPreview) getActivity()).openFragment("RegisterFragment", true);
        }
    }
}
