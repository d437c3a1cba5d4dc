/*
 * Modal login dialog that validates the entered email and password and hands them to
 * TaxiProApp.handleLogin. It closes itself once a session with a profile exists. The register and
 * forgotten-password buttons go through one onClick switch. Register passes the typed email to the
 * host activity through Events.CustomDialogButtonClickHandler, while forgotten password sends a
 * ForgotPasswordRequest and reports the outcome in a toast. rootView is kept so the click handlers
 * can read the input fields later.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvirex.premium.Events;
import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Validation;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.requests.ForgotPasswordRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;

public class LoginFragment extends DialogFragment implements View.OnClickListener {

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // getDialog() is dereferenced, so this fragment must be shown as a dialog rather than
        // embedded. Taps outside do not close it, so the user leaves through a button or back.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setTitle(R.string.login);

        rootView = inflater.inflate(R.layout.fragment_login, null);

        rootView.findViewById(R.id.btnLogin).setOnClickListener(this);
        rootView.findViewById(R.id.btnRegister).setOnClickListener(this);
        rootView.findViewById(R.id.btnForgottenPassword).setOnClickListener(this);
        // A click on the checkbox reaches onClick but falls to the default branch; its state is
        // only read when login is pressed.
        rootView.findViewById(R.id.chkAutoLogin).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnLogin :

                btnLogin_Click(v);
                break;

            case R.id.btnRegister :

                btnRegister_Click(v);
                break;

            case R.id.btnForgottenPassword :

                btnForgottenPassword_Click(v);
                break;

            default :

                break;
        }
    }

    private void btnLogin_Click(View v) {

        String username = ((TextView) rootView.findViewById(R.id.txtEmail))
                .getText().toString();

        String password = ((TextView) rootView.findViewById(R.id.txtPassword))
                .getText().toString();

        boolean autoLogin = ((CheckBox) rootView
                .findViewById(R.id.chkAutoLogin)).isChecked();

        // The checks run in order and stop at the first failure. For example, an invalid email
        // with an empty password shows only the email toast.
        if (!Validation.isValidEmailAddress(username)) {

            Toast.makeText(getActivity(), R.string.error_invalid_email,
                    Toast.LENGTH_LONG).show();
            return;
        }
        else if (password.equals("")) {

            Toast.makeText(getActivity(), R.string.error_invalid_password,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Shown before the asynchronous login and dismissed in its callback whether or not the
        // login succeeded.
        final ProgressDialog progress = new ProgressDialog(getActivity());

        progress.show();

        TaxiProApp.handleLogin(username, password, autoLogin, new Runnable() {

            @Override
            public void run() {

                progress.dismiss();

                // The login counts as successful only when a session with a non-null PROFILE
                // exists. Otherwise the dialog stays open with its fields intact so the user can
                // try again.
                if (TaxiProApp.getSession() != null
                        && TaxiProApp.getSession().PROFILE != null) {

                    dismiss();
                }
            }
        });
    }

    private void btnRegister_Click(View v) {

        if (getActivity() instanceof Events.CustomDialogButtonClickHandler) {

            String email = ((TextView) rootView.findViewById(R.id.txtEmail))
                    .getText().toString();

            ((Events.CustomDialogButtonClickHandler) getActivity())
                    .onCustomDialogButtonClick(v, email);
        }

        // Dismisses even when the host activity does not implement the handler, in which case the
        // typed email goes nowhere.
        dismiss();
    }

    private void btnForgottenPassword_Click(View v) {

        // The whole flow, validation included, runs only when the host implements the handler
        // interface; otherwise the click does nothing.
        if (getActivity() instanceof Events.CustomDialogButtonClickHandler) {

            String email = ((TextView) rootView.findViewById(R.id.txtEmail))
                    .getText().toString();

            if (!Validation.isValidEmailAddress(email)) {

                Toast.makeText(getActivity(), R.string.error_invalid_email,
                                Toast.LENGTH_LONG).show();
            }
            else {

                final ProgressDialog dlg = new ProgressDialog(getActivity());
                // Not cancelable, so the spinner stays until the request's callback dismisses it.
                dlg.setCancelable(false);
                dlg.show();

                ForgotPasswordRequest request = new ForgotPasswordRequest();
                request.setEmail(email);

                TaxiProApp.getCommunicator().makeRequest(request,
                        new Action<BaseResponse>() {

                            @Override
                            public void run(BaseResponse value) {

                                dlg.dismiss();

                                // There are three outcomes: a success toast, the server's message
                                // details when present, or else a generic error string.
                                if (value != null && value.isSuccess()) {

                                    Toast.makeText(getActivity(),
                                            R.string.forgot_password_email_sent,
                                            Toast.LENGTH_LONG).show();
                                }
                                else if (value != null
                                        && value.getMessage() != null
                                        && value.getMessage().getDetails() != null) {

                                    Toast.makeText(getActivity(),
                                            value.getMessage().getDetails(),
                                            Toast.LENGTH_LONG).show();
                                }
                                else

                                    Toast.makeText(getActivity(),
                                            R.string.error, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }
}
