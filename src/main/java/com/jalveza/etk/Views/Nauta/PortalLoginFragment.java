/*
 * Signs the user in to a web portal in three steps. On resume, SessionTask opens the login page
 * and keeps the Jsoup response as sessionResponse, and on success CaptchaTask loads the captcha
 * image through that session. The login button checks the three fields and normalizes the user
 * name, then clears the stored portal-online rows and runs LoginTask. LoginTask posts the
 * credentials with the same session, stores the parsed user info and opens WifiPortalUserInfo.
 * Progress codes published by LoginTask choose which dialog is shown, and success clears both the
 * form and the session so the next resume starts a new one.
 */
package com.jalveza.etk.Views.Nauta;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.Dao.WifiportalonlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Wifi.WifiPortalUserInfo;
import com.jalveza.etk.wifi.region.Base64Util;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.NautaPortal;
import com.jalveza.etk.portal.PortalTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Connection.Response;

/**
 * Login screen for the Nauta web portal: opens a portal session, shows the captcha
 * and signs the user in.
 */
public class PortalLoginFragment extends Fragment {


    /**
     * Codes that LoginTask publishes and that onProgressUpdate and showErrorDialog switch on; they
     * only need to differ from each other and from the -1 that onProgressUpdate passes for the
     * generic error.
     */
    private final int connectingState = 3;
    private final int successState = 4;
    private final int noResponseState = 5;
    private final int noNetworkState = 6;
    private final int loginErrorState = 7;

    //Vistas
    AppCompatImageView captchaImage;
    AppCompatEditText passwordField, captchaField;
    AppCompatAutoCompleteTextView userField;
    AppCompatCheckBox showPassCheckBox;
    AppCompatButton loginButton;
    AppCompatImageButton refreshCaptchaButton;

    /**
     * Created by showConnectingDialog and kept after dismissal, so the null check in
     * onProgressUpdate only matters before the first login attempt.
     */
    ProgressDialog progressDialog = null;
    /**
     * Login-page response whose cookies carry the portal session reused by the captcha and login
     * requests; null means there is no session yet, and onResume, CaptchaTask and LoginTask each
     * branch on that.
     */
    Response sessionResponse;
    LoginuserDao loginUserDao = null;
    /**
     * Cleared after a saved password is filled in so the checkbox cannot reveal it; it is set back
     * to true only when the password field becomes empty.
     */
    private boolean passwordToggleEnabled = true;
    /**
     * Assigned in onCreateView, before any login click can reach deleteAll.
     */
    WifiportalonlinedbDao wifiPortalDao = null;

    private boolean isNautaAccount(String user) {
        boolean result = false;
        if (!(user.matches("[0-9]+"))) {
            result = user.endsWith("@nauta.com.cu");
            result = result || user.endsWith("@nauta.co.cu");
        } else {
            result = true;
        }
        return result;
    }

    private String appendNautaDomain(String user) {
        String result = null;
        if (user.contains("@")) {
            int index = user.indexOf("@");
            if (index != -1) {
                result = user.substring(0, index);
                result = result + "@nauta.com.cu";
            }
        } else {
            result = user + "@nauta.com.cu";
        }

        return result;
    }

    /**
     * Not cancelable, so the user cannot leave it or start a second login while LoginTask runs;
     * LoginTask dismisses it on every outcome.
     */
    public void showConnectingDialog() {

        progressDialog = new ProgressDialog(getContext(), 0);

        progressDialog.setMessage(getResources().getString(R.string.wifi_portal_login_dialogo_conectando1));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The generic message is set first and replaced only for noNetworkState and loginErrorState,
     * so any other code, such as -1, shows the generic text.
     */
    public void showErrorDialog(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.wifi_loginnauta_dialogoError_title)
                .setMessage(R.string.wifi_portal_login_dialogoError_error0)
                .setPositiveButton(getResources().getText(R.string.aceptar),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });


        switch (errorCode) {
            case noNetworkState:
                builder.setMessage(R.string.wifi_loginnauta_dialogoError_error5);
                break;
            case loginErrorState:
                builder.setMessage(R.string.wifi_portal_login_dialogoError_error1);
                break;
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void onLoginClick(View v) {
        if (!(userField.getText().toString().equalsIgnoreCase("")) && (!(passwordField.getText().toString().equalsIgnoreCase(""))) && (!(captchaField.getText().toString().equalsIgnoreCase("")))) {
            userField.setText(userField.getText().toString().toLowerCase());

            if (!isNautaAccount(userField.getText().toString())) {
                String res = appendNautaDomain(userField.getText().toString());
                if (res != null) {
                    userField.setText(res);
                }
            }

            // Read after the rewrite so LoginTask receives the normalized user name, in the order
            // user, password, captcha.
            String[] userPassCaptcha =
                    {userField.getText().toString(), passwordField.getText().toString(), captchaField.getText().toString()};
            // Removes rows from earlier logins so they do not remain beside the row LoginTask
            // inserts on success.
            wifiPortalDao.deleteAll();
            new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userPassCaptcha);

        } else {
            if (userField.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(getContext(),
                        getResources()
                                .getString(R.string.wifi_loginnauta_usuario_vacio),
                        Toast.LENGTH_SHORT
                ).show();

            }

            if (passwordField.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(getContext(),
                        getResources()
                                .getString(R.string.wifi_loginnauta_password_vacio),
                        Toast.LENGTH_SHORT)
                        .show();

            }

            if (captchaField.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(getContext(),
                        getResources()
                                .getString(R.string.wifi_loginnauta_captcha_vacio),
                        Toast.LENGTH_SHORT)
                        .show();

            }
        }
    }

    public void refreshCaptcha(boolean reLogin) {
        // An answer typed for the old image cannot match the new one, so the entry is cleared.
        captchaField.setText("");
        String reqstring = new Date().getTime() + "";
        // the timestamp keeps the captcha request from being cached
        new CaptchaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NautaPortal.portalUrl() + "/captcha/?" + reqstring);

    }

    /**
     * Does nothing while passwordToggleEnabled is false, so the checkbox may tick while a
     * filled-in saved password stays masked. After switching the transformation, the cursor is put
     * back at the end of the text.
     */
    public void togglePasswordVisibility(View v) {

        if (passwordToggleEnabled) {
            if (showPassCheckBox.isChecked()) {
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordField.setSelection(passwordField.getText().length());
            } else {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordField.setSelection(passwordField.getText().length());
            }
        }


    }


    /**
     * Binds the views and their listeners. Only the portal-online DAO is fetched here;
     * loginUserDao is fetched on every resume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_portal_login, container, false);
        userField = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.nauta_portal_usuario_edittext);
        passwordField = (AppCompatEditText) rootView.findViewById(R.id.nauta_portal_pass_edittext);
        captchaField = (AppCompatEditText) rootView.findViewById(R.id.nauta_portal_captcha_edittext);
        showPassCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.nauta_portal_showpass_checkbox);
        loginButton = (AppCompatButton) rootView.findViewById(R.id.nauta_portal_entrar_button);
        captchaImage = (AppCompatImageView) rootView.findViewById(R.id.nauta_portal_captcha_imagenview);
        refreshCaptchaButton = (AppCompatImageButton) rootView.findViewById(R.id.nauta_portal_refresh_captcha_button);

        showPassCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(v);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick(v);
            }
        });

        refreshCaptchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCaptcha(false);
            }
        });

        // Emptying the password unticks the checkbox and lifts the lock set when a saved password
        // was filled in.
        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    passwordToggleEnabled = true;
                    showPassCheckBox.setChecked(false);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }


        });

        wifiPortalDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getWifiportalonlinedbDao();

        return rootView;
    }

    @Override
    public void onResume() {

        // The suggestion list is rebuilt from all saved Loginuser rows on each resume, so accounts
        // saved since the last resume appear.
        loginUserDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getLoginuserDao();
        List<Loginuser> loginusuarios = loginUserDao.loadAll();
        List<String> cuentas = new ArrayList<>();

        for (Loginuser temp : loginusuarios) {
            cuentas.add(temp.getUser());
        }

        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        getContext(),
                        android.R.layout.select_dialog_item,
                        cuentas
                );


        // Suggestions start after a single typed character.
        userField.setThreshold(1);
        userField.setAdapter(adapter);
        // Applies the same lowercase and domain normalization as onLoginClick when the user field
        // loses focus with text in it.
        userField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus
                        && (!userField.getText().toString().equalsIgnoreCase(""))
                        ) {
                    userField.setText(userField.getText().toString().toLowerCase()
                    );
                    if (!isNautaAccount(userField.getText().toString())) {
                        String res = appendNautaDomain(userField.getText().toString());
                        if (res != null) {
                            userField.setText(res);
                        }
                    }
                }
            }
        });

        // Looks up the picked account by its lowercased name. An exception from unique() is
        // swallowed, so the password is then not filled. A match decodes the stored Base64
        // password into the field, masks it, locks the checkbox and moves focus to the captcha,
        // the only field still needed.
        userField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Loginuser loginuser = null;
                try {
                    loginuser = loginUserDao.queryBuilder().where(LoginuserDao.Properties.User.eq(userField.getText().toString().toLowerCase())).unique();
                } catch (Exception e) {
                    //Do nothing
                }

                if (loginuser != null) {
                    passwordField.setText(Base64Util.decodeBase64(loginuser.getPassword()));
                    passwordToggleEnabled = false;
                    showPassCheckBox.setChecked(false);
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    captchaField.setFocusableInTouchMode(true);
                    captchaField.requestFocus();
                }
            }
        });


        // An existing session and captcha are kept when returning to the fragment; after a
        // successful login sessionResponse is null, so a new session is opened here.
        if (sessionResponse == null) {
            new SessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onResume();
    }

    /**
     * Without a session it starts SessionTask and returns null, which leaves the current image.
     * SessionTask then calls refreshCaptcha again once a session exists.
     */
    class CaptchaTask extends AsyncTask<String, Void, Bitmap> {

        Bitmap captchaBitmap = null;

        @Override
        protected Bitmap doInBackground(String... params) {
            if ((sessionResponse == null)) {
                new SessionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                captchaBitmap = NautaPortal.getCaptchaImage(sessionResponse, params[0]);
            }
            return captchaBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                captchaImage.setImageBitmap(result);
        }
    }

    /**
     * Receives user, password and captcha in the order built by onLoginClick.
     */
    private class LoginTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showConnectingDialog();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Without a session no request is sent, and the user sees the no-response path.
            if (sessionResponse != null) {
                publishProgress(connectingState);
                // A null response means the portal did not answer (noResponseState). A response
                // from which parseUserInfo gets nothing is reported as loginErrorState.
                Response response = NautaPortal.login(sessionResponse, params[0], params[1], params[2]);
                if (response != null) {
                    Wifiportalonlinedb userInfo = NautaPortal.parseUserInfo(response);

                    if (userInfo != null) {
                        if (progressDialog != null)
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        Intent intent = new Intent();
                        intent.setComponent(
                                new ComponentName(
                                        getContext(),
                                        WifiPortalUserInfo.class
                                )
                        );

                        // Saved accounts are keyed by the lowercased name, matching the lookup
                        // used for autocomplete picks.
                        String accuser = params[0].toLowerCase();

                        Loginuser loginuser = null;
                        try {
                            loginuser = loginUserDao.queryBuilder().where(LoginuserDao.Properties.User.eq(accuser)).unique();
                        } catch (Exception e) {
                            //Do nothing
                        }

                        // For a known account, the stored password is rewritten only when its
                        // decoded value differs from the one that just worked.
                        if (loginuser != null) {
                            try {
                                if (!Base64Util.decodeBase64(loginuser.getPassword()).equals(params[1])) {
                                    loginuser.setPassword(Base64Util.encodeBase64(params[1]));
                                    LoginStore.saveLoginUser(loginUserDao, loginuser);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            // For an unknown account, the credentials go to the next screen with
                            // the "recordar" flag instead of being saved here.
                            intent.putExtra("recordar", true);
                            intent.putExtra("user", params[0]);
                            intent.putExtra("pass", params[1]);
                        }

                        // Stores the password and the login page's session and nauta_lang cookies
                        // in the row next to the parsed user info.
                        userInfo.setPassword(params[1]);
                        userInfo.setCoockieSession(sessionResponse.cookie("session"));
                        userInfo.setCoockieNauta_lang(sessionResponse.cookie("nauta_lang"));
                        wifiPortalDao.insert(userInfo);

                        // Replaces any "user" extra set above, so the next screen gets the name
                        // parsed from the portal rather than the typed one.
                        intent.putExtra(
                                "user",
                                userInfo.getUsuario()
                        );

                        // Published before the activity starts, so the form and session are reset
                        // when the user comes back.
                        publishProgress(successState);
                        startActivity(intent);
                    } else {
                        publishProgress(loginErrorState);
                    }
                } else {
                    publishProgress(noResponseState);
                }
            } else {
                publishProgress(noResponseState);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Both failure codes choose their dialog by network availability: with no network the
            // no-network message wins, otherwise noResponseState gets the generic text and
            // loginErrorState the login error text.
            switch (values[0]) {
                case noResponseState:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }

                    if (PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(-1);
                    } else {
                        showErrorDialog(noNetworkState);
                    }
                    break;
                case loginErrorState:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    if (PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(loginErrorState);
                    } else {
                        showErrorDialog(noNetworkState);
                    }
                    break;
                // Changes the connecting dialog's text once a session exists and the credentials
                // are being sent.
                case connectingState:
                    if (progressDialog != null)
                        progressDialog.setMessage(
                                getResources()
                                        .getString(
                                                R.string.wifi_loginnauta_dialogo_conectando2
                                        )
                        );
                    break;
                // Clears the form and the captcha, and drops the session so the next onResume
                // opens a fresh one.
                case successState:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                    userField.setText("");
                    passwordField.setText("");
                    captchaField.setText("");
                    captchaImage.setImageBitmap(null);
                    sessionResponse = null;
                    break;
            }
        }

        /**
         * Runs after every path and dismisses the dialog once more; any exception from dismissing
         * is ignored.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the login page; a null result leaves sessionResponse null, so later captcha requests
     * retry the session and login attempts report no response.
     */
    private class SessionTask extends AsyncTask<Void, Void, Response> {

        @Override
        protected Response doInBackground(Void... params) {
            return NautaPortal.openLoginPage();
        }

        @Override
        protected void onPostExecute(Response result) {
            if (result != null) {
                // The session is stored before refreshCaptcha so that CaptchaTask finds it and
                // requests the image instead of opening another session.
                sessionResponse = result;

                refreshCaptcha(false);
            }

        }

    }


}
