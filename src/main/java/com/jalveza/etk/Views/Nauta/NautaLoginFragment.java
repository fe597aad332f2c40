/*
 * Runs a login screen that checks on every resume whether the device is behind a captive portal,
 * and then shows either the credential form or an internet panel that may offer to resume a stored
 * session. The two buttons start AsyncTasks that both fetch the login page first. One posts
 * credentials to open a browsing session, stores the returned session row and launches
 * WifiNautaOnLine. The other posts a query and hands the parsed ServerConfig to WifiNautaUserInfo.
 * Both tasks report through shared integer step and error codes, handled on the UI thread, which
 * update or dismiss the single progressDialog and pick the error text.
 */
package com.jalveza.etk.Views.Nauta;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Wifi.WifiNautaOnLine;
import com.jalveza.etk.Views.Wifi.WifiNautaUserInfo;
import com.jalveza.etk.core.model.ServerConfig;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.wifi.region.Base64Util;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment de login de Nauta.
 */
public class NautaLoginFragment extends Fragment {

    /**
     * Autocompletes from saved Loginuser names; its text is lowercased and suffix-normalized on
     * blur and again before either login task reads it.
     */
    AppCompatAutoCompleteTextView userEditText;
    AppCompatEditText passwordEditText;
    AppCompatCheckBox showPasswordCheckBox;
    AppCompatButton infoButton;
    AppCompatButton loginButton;

    /**
     * loginLayout and haveInternetLayout are shown one at a time, toggled only by
     * NetworkStatusTask.handleStatus.
     */
    LinearLayout loginLayout;
    LinearLayout haveInternetLayout;

    ImageView haveInternetImage;

    /**
     * Progress codes published by the login tasks and switched on in handleProgress; they share
     * that switch with the error codes below, so all eight values must stay distinct, and being
     * constant-initialized private finals is what lets them serve as case labels.
     */
    private final int stepConnecting = 2;
    private final int stepConnected = 3;
    private final int stepNoNetwork = 4;
    private final int stepLoadingInfo = 5;
    /**
     * Error codes are both published as progress and passed on to showErrorDialog; any other value
     * given to showErrorDialog keeps the generic error0 message.
     */
    private final int errorCodeOne = 6;
    private final int errorCodeTwo = 7;
    private final int errorCodeThree = 8;
    private final int errorCodeFour = 9;

    /**
     * Cleared when a saved password is filled in from the autocomplete so the checkbox cannot
     * reveal it; it becomes true again only when the password field is emptied.
     */
    private boolean canTogglePassword = true;
    /**
     * Set from outside through setInsecureNetwork; together with the stored setting it blocks
     * attemptLogin, while attemptUserInfoLogin ignores it.
     */
    boolean insecureNetwork = false;

    /**
     * Created anew by showProgressDialog in each task's onPreExecute; the field holds the most
     * recent dialog, and every dismiss call in the tasks acts on it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Assigned in onCreateView and again in checkPendingSession; NetworkStatusTask refetches it if
     * null and OnlineSessionLoginTask skips the insert if null.
     */
    WifionlinedbDao wifiOnlineDao = null;
    /**
     * Assigned in onResume, so the item-click listener and both login tasks depend on onResume
     * having run before they query it.
     */
    LoginuserDao loginUserDao = null;

    public NautaLoginFragment() {
    }

    /**
     * @param user Nombre de usuario a chequear
     * @return True si el usuario termina en un dominio de Nauta o es solo numérico, es decir, si no hay que normalizarlo.
     */
    private boolean isNautaUser(String user) {
        boolean validEmail = false;
        if (user.contains("@")) {
            if (user.endsWith("@nauta.com.cu")) validEmail = true;
            if (user.endsWith("@nauta.co.cu")) validEmail = true;
        }
        // matches needs the whole string to be digits and "+" needs at least one, so an empty
        // string gives false.
        if (user.matches("[0-9]+")) validEmail = true;
        return validEmail;
    }


    /**
     * Normaliza un nombre de usuario para que sea válido en el servicio Nauta.
     *
     * @param user Nombre de usuario a normalizar.
     * @return El nombre de usuario normalizado o null si no es posible normalizarlo.
     */
    private String normalizeUserName(String user) {
        String normalizedUser = null;
        if (user.contains("@")) {
            int atPos = user.indexOf("@");
            if (atPos != -1) {
                normalizedUser = user.substring(0, atPos) + "@nauta.com.cu";
            }
        } else {
            normalizedUser = user + "@nauta.com.cu";
        }
        return normalizedUser;
    }

    /**
     * Chequear si hay una sesión pendiente de cerrar y notificar al usuario.
     */
    private void checkPendingSession() {
        // The DAO is fetched again from the application's DaoSession on every call.
        wifiOnlineDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getWifionlinedbDao();
        Wifionlinedb wifionlinedb = null;
        try {
            // unique() gives null when there is no row, and the empty catch also treats a failing
            // query as no pending session.
            wifionlinedb = wifiOnlineDao.queryBuilder().unique();
        } catch (Exception ex) {
        }
        // Any stored session row, whatever its contents, triggers the resume prompt.
        if (wifionlinedb != null) {
            showResumeDialog();
        }
    }

    /**
     * Mostrar diálogo de retomar sesión.
     */
    public void showResumeDialog() {
        // Non-cancelable, so the user must choose: accept moves to the online-session screen, and
        // cancel discards the stored session.
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getContext());
        alertDialogBuilder1.setTitle(R.string.wifi_loginnauta_dialogoRetomar_title)
                .setMessage(R.string.wifi_loginnauta_dialogoRetomar_text)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(getContext(), WifiNautaOnLine.class));
                        startActivity(intent);
                        // Finishing the host activity keeps this login screen from staying behind
                        // WifiNautaOnLine on the back stack.
                        getActivity().finish();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting every row means the next checkPendingSession finds nothing and
                        // does not prompt again.
                        wifiOnlineDao.deleteAll();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog1 = alertDialogBuilder1.create();
        alertDialog1.setCancelable(false);
        alertDialog1.show();
    }

    /**
     * Mostrar un error del sistema al usuario.
     *
     * @param errorCode El código del error para mostrar el mensaje correspondiente.
     */
    public void showErrorDialog(int errorCode) {
        // Starts from the generic error0 message and replaces it only for the four known codes;
        // -1, which the stepNoNetwork handlers pass when a network is available, keeps error0.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(R.string.wifi_loginnauta_dialogoError_title)
                .setMessage(R.string.wifi_loginnauta_dialogoError_error0)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        switch (errorCode) {
            case errorCodeOne:
                alertDialogBuilder.setMessage(R.string.wifi_loginnauta_dialogoError_error1);
                break;
            case errorCodeTwo:
                alertDialogBuilder.setMessage(R.string.wifi_loginnauta_dialogoError_error2);
                break;
            case errorCodeThree:
                alertDialogBuilder.setMessage(R.string.wifi_loginnauta_dialogoError_error3);
                break;
            case errorCodeFour:
                alertDialogBuilder.setMessage(R.string.wifi_loginnauta_dialogoError_error4);
                break;
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Oculta el teclado.
     *
     * @param view El elemento desde el que se debe ocultar el teclado.
     */
    public void hideKeyboard(View view) {
        // Uses the given view's window token, so any view attached to the current window works;
        // flags 0 means no special hide conditions.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pone en marcha la acción de Login del usuario.
     *
     * @param view View
     */
    public void attemptLogin(View view) {
        // When both the fragment flag and the stored setting are on, only the warning is shown and
        // the fields are not even checked.
        if (insecureNetwork && AppConfiguracionTool.getWifiNoLoginInsecure(getContext())) {
            showInsecureWarning();
        } else if (!userEditText.getText().toString().equalsIgnoreCase("") && !passwordEditText.getText().toString().equalsIgnoreCase("")) {
            // The lowercased, normalized value is written back to the field so that the task, the
            // later saved-user lookup and what the user sees all match, e.g. "ABC" becomes "abc"
            // plus the suffix.
            userEditText.setText(userEditText.getText().toString().toLowerCase());
            if (!isNautaUser(userEditText.getText().toString())) {
                String normalizedUser = normalizeUserName(userEditText.getText().toString());
                if (normalizedUser != null) {
                    userEditText.setText(normalizedUser);
                }
            }
            NautaLoginFragment.OnlineSessionLoginTask asyncTask = new NautaLoginFragment.OnlineSessionLoginTask();
            // Both tasks read info[0] as the user and info[1] as the password, so this order must
            // stay.
            String[] info = {userEditText.getText().toString(), passwordEditText.getText().toString()};
            // The thread pool lets the task run alongside a NetworkStatusTask instead of queuing
            // behind it on AsyncTask's default serial executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
        } else {
            // Both checks run on their own, so two toasts appear when both fields are empty.
            if (userEditText.getText().toString().equalsIgnoreCase(""))
                Toast.makeText(getContext(), getResources().getString(R.string.wifi_loginnauta_usuario_vacio), Toast.LENGTH_SHORT).show();
            if (passwordEditText.getText().toString().equalsIgnoreCase(""))
                Toast.makeText(getContext(), getResources().getString(R.string.wifi_loginnauta_password_vacio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Establecer si el fragment se muestra en una red insegura.
     *
     * @param insecureNetwork True si la red es insegura.
     */
    public void setInsecureNetwork(boolean insecureNetwork) {
        // Only stores the flag; nothing is redrawn, and it takes effect at the next attemptLogin.
        this.insecureNetwork = insecureNetwork;
    }

    /**
     * Mostrar el progreso mientras se conecta.
     */
    public void showProgressDialog() {
        // Non-cancelable, so it stays up until a progress handler or onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getContext(), 0);
        progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando1));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Pone en marcha la acción de Login del usuario para solo ver la información del usuario.
     *
     * @param view View
     */
    public void attemptUserInfoLogin(View view) {
        // Same validation and normalization as attemptLogin but without the insecure-network
        // check, so account info can be queried on any network.
        if (!userEditText.getText().toString().equalsIgnoreCase("") && !passwordEditText.getText().toString().equalsIgnoreCase("")) {
            userEditText.setText(userEditText.getText().toString().toLowerCase());
            if (!isNautaUser(userEditText.getText().toString())) {
                String normalizedUser = normalizeUserName(userEditText.getText().toString());
                if (normalizedUser != null) {
                    userEditText.setText(normalizedUser);
                }
            }
            NautaLoginFragment.UserInfoLoginTask asyncTask = new NautaLoginFragment.UserInfoLoginTask();
            String[] info = {userEditText.getText().toString(), passwordEditText.getText().toString()};
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
        } else {
            if (userEditText.getText().toString().equalsIgnoreCase(""))
                Toast.makeText(getContext(), getResources().getString(R.string.wifi_loginnauta_usuario_vacio), Toast.LENGTH_SHORT).show();
            if (passwordEditText.getText().toString().equalsIgnoreCase(""))
                Toast.makeText(getContext(), getResources().getString(R.string.wifi_loginnauta_password_vacio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mostrar diálogo de advertencia indicando que la red es insegura
     */
    public void showInsecureWarning() {
        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getContext());
        alertDialogBuilder1.setTitle(R.string.wifi_loginnauta_dialogoNoNautaInsegure_title)
                .setMessage(R.string.wifi_loginnauta_dialogoNoNautaInsegure_msg)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog1 = alertDialogBuilder1.create();
        alertDialog1.setCancelable(false);
        alertDialog1.show();
    }

    /**
     * Permite alternar entre ver o no la contraseña.
     *
     * @param view El checkbox para determinar el estado
     */
    public void togglePasswordVisibility(View view) {
        // The checkbox has already flipped its state when this click listener runs, so checked
        // means show the password. While canTogglePassword is false the box still flips, but the
        // masking is left untouched.
        if (canTogglePassword) {
            if (!showPasswordCheckBox.isChecked()) {
                passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Moves the cursor back to the end of the text after the transformation change, so
                // further typing appends.
                passwordEditText.setSelection(passwordEditText.getText().length());
            } else {
                passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_nauta_login, container, false);

        loginLayout = (LinearLayout) rootView.findViewById(R.id.nauta_login_layout);
        userEditText = (AppCompatAutoCompleteTextView) rootView.findViewById(R.id.nauta_login_usuario_edittext);
        passwordEditText = (AppCompatEditText) rootView.findViewById(R.id.nauta_login_pass_edittext);
        showPasswordCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.nauta_login_showpass_checkbox);
        infoButton = (AppCompatButton) rootView.findViewById(R.id.nauta_login_info_button);
        loginButton = (AppCompatButton) rootView.findViewById(R.id.nauta_login_entrar_button);
        haveInternetLayout = (LinearLayout) rootView.findViewById(R.id.nauta_login_haveinternet_layout);
        haveInternetImage = (ImageView) rootView.findViewById(R.id.nauta_login_haveinternet_image);

        // The views found above must not be null for these listener registrations; every button
        // and the checkbox delegate to the public methods above.
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePasswordVisibility(v);
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptUserInfoLogin(v);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptLogin(v);
            }
        });

        // Al borrar el campo de contraseña se debe resetear el estado de visibilidad del password
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full clear resets the lock, so deleting part of a filled-in saved
                // password keeps it unrevealable.
                if (s.length() == 0) {
                    canTogglePassword = true;
                    // setChecked does not fire the checkbox's OnClickListener, so
                    // togglePasswordVisibility is not called from here.
                    showPasswordCheckBox.setChecked(false);
                }
            }
        });

        TypedValue typedValue = new TypedValue();
        // Passing true resolves theme references, so typedValue.data holds the final primary color
        // rather than a reference to it.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        haveInternetImage.setImageDrawable(new IconicsDrawable(getContext()).icon(GoogleMaterial.Icon.gmd_public).color(color).sizeDp(56));

        // Fetched here so NetworkStatusTask and OnlineSessionLoginTask normally find the DAO
        // ready.
        wifiOnlineDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getWifionlinedbDao();

        return rootView;
    }

    /**
     * Al reanudar el fragment se verifica de nuevo el estado de la conexión, se actualizan los paneles
     * y se cargan los usuarios guardados.
     */
    @Override
    public void onResume() {
        // Re-checks the connection on every resume, so returning from another screen refreshes
        // which panel is shown.
        NautaLoginFragment.NetworkStatusTask asyncTask = new NautaLoginFragment.NetworkStatusTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        loginUserDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getLoginuserDao();
        // Reloaded on each resume, so users saved by other screens appear as suggestions.
        List<Loginuser> loginusers = loginUserDao.loadAll();
        List<String> users = new ArrayList<>();
        for (Loginuser user : loginusers) {
            users.add(user.getUser());
        }

        // Carga los usuarios existentes en la sugerencia del usuario
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_item, users);
        // Suggestions start after the first typed character.
        userEditText.setThreshold(1);
        userEditText.setAdapter(arrayAdapter);

        // Quita las mayúsculas y agrega @nauta.com.cu si es necesario al perder el foco
        userEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the field loses focus and is non-empty, with the same
                // lowercase-then-suffix rule as the login methods, e.g. "12345" is kept and "ABC"
                // becomes "abc" plus the suffix.
                if (!hasFocus) {
                    if (!userEditText.getText().toString().equalsIgnoreCase("")) {
                        userEditText.setText(userEditText.getText().toString().toLowerCase());
                        if (!isNautaUser(userEditText.getText().toString())) {
                            String normalizedUser = normalizeUserName(userEditText.getText().toString());
                            if (normalizedUser != null) {
                                userEditText.setText(normalizedUser);
                            }
                        }
                    }
                }
            }
        });

        // Establece la contraseña correspondiente al selecionar el usuario
        userEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen suggestion is already in the field, and it is looked up lowercased
                // with an exact match; a failed query leaves the password untouched.
                Loginuser loginuser = null;
                try {
                    loginuser = loginUserDao.queryBuilder()
                            .where(LoginuserDao.Properties.User.eq(userEditText.getText().toString().toLowerCase()))
                            .unique();
                } catch (Exception ex) {
                    // Si la consulta falla no se completa la contraseña
                }
                if (loginuser != null) {
                    // The stored password is decoded into the field. Locking the toggle and
                    // forcing the masking afterwards keeps the saved value hidden even if the
                    // checkbox was checked before.
                    passwordEditText.setText(Base64Util.decodeBase64(loginuser.getPassword()));
                    canTogglePassword = false;
                    showPasswordCheckBox.setChecked(false);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    hideKeyboard(userEditText);
                }
            }
        });

        super.onResume();
    }

    /**
     * Verificar el estado de la red.
     */
    private class NetworkStatusTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... none) {
            // Runs the captive-portal check off the UI thread; its integer result goes to
            // onPostExecute on the UI thread.
            return checkStatus();
        }

        protected Integer checkStatus() {
            return ConnectionStatus.checkCaptivePortal();
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleStatus(result);
        }

        protected void handleStatus(Integer result) {
            // Only results 0 and 1 change anything; any other value leaves both panels as they
            // are.
            switch (result) {
                case 0:
                    loginLayout.setVisibility(View.GONE);
                    haveInternetLayout.setVisibility(View.VISIBLE);

                    // The pending-session prompt is offered only in the case where the form is
                    // hidden.
                    checkPendingSession();
                    break;
                case 1:
                    // Shows the form and hides the internet panel only if they are not already in
                    // that state.
                    if (loginLayout.getVisibility() == View.GONE) {
                        loginLayout.setVisibility(View.VISIBLE);
                        haveInternetLayout.setVisibility(View.GONE);
                    }
                    // In this state any stored session row is discarded so a later resume does not
                    // offer it. The DAO is refetched if onCreateView has not set it, and failures
                    // are ignored.
                    try {
                        if (wifiOnlineDao != null) {
                            wifiOnlineDao.deleteAll();
                        } else {
                            wifiOnlineDao = ((ApplicationETK) getActivity().getApplication()).getDaoSession().getWifionlinedbDao();
                            wifiOnlineDao.deleteAll();
                        }
                    } catch (Exception ex) {
                    }
                    break;
            }
        }
    }

    /**
     * Inicia sesión en el portal de Nauta para consultar la información de la cuenta.
     */
    private class UserInfoLoginTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... info) {
            return performUserInfoLogin(info);
        }

        protected Void performUserInfoLogin(String... info) {
            // A null login page means the page could not be fetched and becomes stepNoNetwork; the
            // handler then chooses the message by checking actual network availability.
            Connection.Response res = PortalTool.fetchLoginPage();
            if (res != null) {
                publishProgress(stepConnecting);
                // Posts the credentials with the already-fetched page response, so both steps must
                // run in this order; a null result is reported as errorCodeThree.
                res = PortalTool.postQuery(res, info[0], info[1]);
                if (res != null) {
                    Document doc;
                    try {
                        // bufferUp keeps the body in memory so parseSessionInfo can read the same
                        // response again after this parse.
                        doc = res.bufferUp().parse();
                        String title = doc.title();
                        // A page titled "Bienvenido", ignoring case, is reported as
                        // errorCodeThree, the same as a failed post.
                        if (title.equalsIgnoreCase("Bienvenido")) {
                            publishProgress(errorCodeThree);
                        } else {
                            publishProgress(stepLoadingInfo);
                            // A null ServerConfig is reported as errorCodeTwo.
                            ServerConfig serverConfig = PortalTool.parseSessionInfo(res, info[0]);
                            if (serverConfig != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(getContext(), WifiNautaUserInfo.class));
                                intent.putExtra("userinfo", serverConfig);
                                Loginuser loginuser = null;
                                String user = info[0].toLowerCase();
                                try {
                                    loginuser = loginUserDao.queryBuilder()
                                            .where(LoginuserDao.Properties.User.eq(user))
                                            .unique();
                                } catch (Exception ex) {/*No se tiene en cuenta las excepciones, se asume que no está*/}
                                // With no saved row, the credentials and a "recordar" flag go to
                                // the next screen. With a saved row, the stored password is
                                // re-encoded and saved only when it differs from the one just
                                // used, and any error is ignored.
                                if (loginuser == null) {
                                    intent.putExtra("recordar", true);
                                    intent.putExtra("user", info[0]);
                                    intent.putExtra("pass", info[1]);
                                } else {
                                    try {
                                        if (!Base64Util.decodeBase64(loginuser.getPassword()).equals(info[1])) {
                                            loginuser.setPassword(Base64Util.encodeBase64(info[1]));
                                            LoginStore.saveLoginUser(loginUserDao, loginuser);
                                        }
                                    } catch (Exception ex) {/*No se tiene en cuenta las excepciones, se asume que la contraseña está correcta*/}
                                }
                                // Published before startActivity so the UI thread dismisses the
                                // progress dialog as the next screen opens; unlike the session
                                // task, this host activity is not finished.
                                publishProgress(stepConnected);
                                startActivity(intent);
                            } else {
                                publishProgress(errorCodeTwo);
                            }
                        }
                    } catch (IOException ex) {
                        publishProgress(errorCodeThree);
                    }

                } else {
                    publishProgress(errorCodeThree);
                }
            } else {
                publishProgress(stepNoNetwork);
            }
            // The outcome is always delivered through progress codes, never through this return
            // value.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // any progress code arrives.
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void none) {
            dismissProgress(none);
        }

        protected void dismissProgress(Void none) {
            try {
                // Dismissed again even if a handler already did so; the empty catch absorbs any
                // failure of this repeat or of a null dialog.
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            handleProgress(progress);
        }

        protected void handleProgress(Integer... progress) {
            // Step codes only change the message, and only if a dialog exists. Terminal codes
            // dismiss it and, when no network is available, show errorCodeOne in place of the
            // specific error. errorCodeFour is never published by this task and has no case here.
            switch (progress[0]) {
                case stepConnecting:
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando2));
                    }
                    break;
                case stepConnected:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    break;
                case stepNoNetwork:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    // E.g. no network gives the error1 text, while a network being present gives
                    // -1 and so the generic error0 text.
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(-1);
                    }
                    break;
                case stepLoadingInfo:
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando3));
                    }
                    break;
                case errorCodeTwo:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(errorCodeTwo);
                    }
                    break;
                case errorCodeThree:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(errorCodeThree);
                    }
                    break;
            }
        }
    }

    /**
     * Inicia sesión en Nauta para abrir una sesión de navegación.
     */
    private class OnlineSessionLoginTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... info) {
            return performOnlineLogin(info);
        }

        protected Void performOnlineLogin(String... info) {
            // Same first step as the info task; here the credentials go through postLogin instead
            // of postQuery.
            Connection.Response res = PortalTool.fetchLoginPage();
            if (res != null) {
                publishProgress(stepConnecting);
                res = PortalTool.postLogin(res, info[0], info[1]);
                if (res != null) {
                    Document doc;
                    try {
                        // Parsed without bufferUp, and the same response is then passed to
                        // extractSession.
                        doc = res.parse();
                        String title = doc.title();
                        // A page titled "Bienvenido", ignoring case, is reported as
                        // errorCodeThree.
                        if (title.equalsIgnoreCase("Bienvenido")) {
                            publishProgress(errorCodeThree);
                        } else {
                            // Capturar el contenido del javascript devuelto en la respuesta del servidor.
                            Elements eles = doc.getElementsByTag("script");
                            Element se = eles.first();
                            String javascript = null;
                            // With no script tag, the empty list leaves javascript null, which is
                            // reported as errorCodeTwo.
                            List<DataNode> listdn = se != null ? se.dataNodes() : new ArrayList<DataNode>();
                            // Each pass overwrites javascript, so it ends up holding the last data
                            // node of the first script element.
                            for (DataNode dn : listdn) {
                                javascript = dn.getWholeData();
                            }
                            if (javascript != null) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(getContext(), WifiNautaOnLine.class));

                                // A null result from extractSession is reported as errorCodeFour.
                                Wifionlinedb wifionlinedb = PortalTool.extractSession(res, javascript);
                                if (wifionlinedb != null) {
                                    if (wifiOnlineDao != null) {
                                        // This inserted row is what checkPendingSession finds
                                        // later and offers to resume; it is skipped if the DAO was
                                        // never set.
                                        wifiOnlineDao.insert(wifionlinedb);
                                    }
                                    Loginuser loginuser = null;
                                    String user = info[0].toLowerCase();
                                    try {
                                        loginuser = loginUserDao.queryBuilder()
                                                .where(LoginuserDao.Properties.User.eq(user))
                                                .unique();
                                    } catch (Exception ex) {
                                        // No se tiene en cuenta las excepciones, se asume que no está
                                    }
                                    // Same saved-credential handling as the info task: with no
                                    // saved row the credentials and a "recordar" flag go to the
                                    // next screen, and otherwise a changed password is re-encoded
                                    // and saved.
                                    if (loginuser == null) {
                                        intent.putExtra("recordar", true);
                                        intent.putExtra("user", info[0]);
                                        intent.putExtra("pass", info[1]);
                                    } else {
                                        try {
                                            if (!Base64Util.decodeBase64(loginuser.getPassword()).equals(info[1])) {
                                                loginuser.setPassword(Base64Util.encodeBase64(info[1]));
                                                LoginStore.saveLoginUser(loginUserDao, loginuser);
                                            }
                                        } catch (Exception ex) {/*No se tiene en cuenta las excepciones, se asume que la contraseña está correcta*/}
                                    }
                                    publishProgress(stepConnected);
                                    startActivity(intent);
                                    // Finishing the host activity keeps this login screen off the
                                    // back stack behind the online-session screen.
                                    getActivity().finish();
                                } else {
                                    publishProgress(errorCodeFour);
                                }
                            } else {
                                publishProgress(errorCodeTwo);
                            }
                        }
                    } catch (IOException ex) {
                        publishProgress(errorCodeThree);
                    }

                } else {
                    publishProgress(errorCodeThree);
                }
            } else {
                publishProgress(stepNoNetwork);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void none) {
            dismissProgress(none);
        }

        protected void dismissProgress(Void none) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            handleProgress(progress);
        }

        protected void handleProgress(Integer... progress) {
            // Same dispatch as the info task, plus an errorCodeFour case; there is no
            // stepLoadingInfo case because this task never publishes it.
            switch (progress[0]) {
                case stepConnecting:
                    if (progressDialog != null) {
                        progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando2));
                    }
                    break;
                case stepConnected:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    // Clearing both fields also fires the password TextWatcher, which re-enables
                    // toggling and unchecks the show-password box.
                    userEditText.setText("");
                    passwordEditText.setText("");
                    break;
                case stepNoNetwork:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(-1);
                    }
                    break;
                case errorCodeTwo:
                    try {
                        progressDialog.dismiss();

                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(errorCodeTwo);
                    }
                    break;
                case errorCodeThree:
                    try {
                        progressDialog.dismiss();

                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(errorCodeThree);
                    }
                    break;
                case errorCodeFour:
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                    }
                    if (!PortalTool.isNetworkAvailable(getContext())) {
                        showErrorDialog(errorCodeOne);
                    } else {
                        showErrorDialog(errorCodeFour);
                    }
                    break;
            }
        }
    }
}
