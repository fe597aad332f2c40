/*
 * Shows a Wi‑Fi Nauta user's account details, which arrive with the Intent that opens this screen,
 * and can offer to store that user's login. onCreate applies the theme and toolbar and binds the
 * labels. It then reads a serialized ServerConfig under "userinfo" and copies the user, account,
 * credit, expiry and up to three TraceEntry sessions into them. Next it reads the "recordar" flag;
 * when it is set and both "user" and "pass" are present, promptRememberUser asks before anything
 * is saved. The options menu opens the shared configuration, info, policy, about and changes
 * screens, and onResume sets up the floating action button.
 */
package com.jalveza.etk.Views.Wifi;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.core.model.ServerConfig;
import com.jalveza.etk.core.model.TraceEntry;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.wifi.region.Base64Util;

/**
 * Actividad para mostrar la informacion del cliente wifi nauta.
 */
public class WifiNautaUserInfo extends AppCompatActivity {

    /**
     * Variables para cargar y manejar los controles del interface de usuario
     * de la actividad
     */
    TextView userTextView;
    TextView accountTextView;
    TextView creditTextView;
    TextView expiryTextView;
    /**
     * Each session row is a From, To and Time label triple, and only three rows exist, so at most
     * three sessions from the ServerConfig can be shown.
     */
    TextView sessionFrom1TextView;
    TextView sessionTo1TextView;
    TextView sessionTime1TextView;
    TextView sessionFrom2TextView;
    TextView sessionTo2TextView;
    TextView sessionTime2TextView;
    TextView sessionFrom3TextView;
    TextView sessionTo3TextView;
    TextView sessionTime3TextView;

    private SlidingMenu slidingMenu;        // panel lateral con opciones (toogle menu izquierdo)

    /**
     * Muestra un dialogo para solicitar el permiso de recordar el usuario
     * @param user usuario nauta
     * @param password password asociado
     */
    private void promptRememberUser(final String user, final String password) {
        // The record is built before the dialog so the positive-button listener can capture it as
        // a final local; nothing reaches the database unless the user confirms.
        final Loginuser loginUser = new Loginuser();        // objeto para guardar la informacion

        // crea el objeto para guardar el usuario
        loginUser.setUser(user);
        // The record keeps the value returned by Base64Util.encodeBase64, not the password string
        // this method received.
        loginUser.setPassword(Base64Util.encodeBase64(password));

        // muestra el dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_dialogrecordarusuario_title)
                .setMessage(R.string.wifi_dialogrecordarusuario_text)
                .setPositiveButton(getResources().getText(R.string.wifi_dialogrecordarusuario_ok), new DialogInterface.OnClickListener() {

                    // Saving happens only on this button: the DAO is fetched from the
                    // application's DAO session at click time and handed to
                    // LoginStore.saveLoginUser together with the prepared record.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // guarda el objeto en la base de datos
                        LoginStore.saveLoginUser(((ApplicationETK) getApplication()).getDaoSession().getLoginuserDao(), loginUser);
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling only closes the dialog; the Loginuser prepared above is
                        // dropped without being stored.
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        // With cancel disabled, back or an outside tap cannot close the dialog, so the user must
        // choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Gestiona el evento para cuando se hace clic sobre el icono menu btoggler en la barra,
     * muestra el panel lateral izquierdo
     * @param view instancia del boton que produjo el evento
     */
    public void onClick_slideMenu(View view) {
        // Uses the slidingMenu created by ToolbarHelper.createSlideMenu in onCreate.
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which is the point where the inflated views read the
        // activity's theme attributes.
        ToolbarHelper.applyTheme(this);

        setContentView(R.layout.activity_wifi_userinfo);

        ToolbarHelper.setupToolbar(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        try {
            // getSupportActionBar returns null when the activity has no action bar; the resulting
            // exception is swallowed so the screen still opens.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {
            // se ignora si no hay barra de accion
        }

        // carga los controles
        userTextView = (TextView)findViewById(R.id.wifi_userinfo_usuario_textview);
        accountTextView = (TextView)findViewById(R.id.wifi_userinfo_cuenta_textview);
        creditTextView = (TextView)findViewById(R.id.wifi_userinfo_credito_textview);
        expiryTextView = (TextView)findViewById(R.id.wifi_userinfo_expira_textview);

        sessionFrom1TextView = (TextView)findViewById(R.id.wifi_userinfo_list_desde1_text);
        sessionTo1TextView = (TextView)findViewById(R.id.wifi_userinfo_list_hasta1_text);
        sessionTime1TextView = (TextView)findViewById(R.id.wifi_userinfo_list_tiempo1_text);

        sessionFrom2TextView = (TextView)findViewById(R.id.wifi_userinfo_list_desde2_text);
        sessionTo2TextView = (TextView)findViewById(R.id.wifi_userinfo_list_hasta2_text);
        sessionTime2TextView = (TextView)findViewById(R.id.wifi_userinfo_list_tiempo2_text);

        sessionFrom3TextView = (TextView)findViewById(R.id.wifi_userinfo_list_desde3_text);
        sessionTo3TextView = (TextView)findViewById(R.id.wifi_userinfo_list_hasta3_text);
        sessionTime3TextView = (TextView)findViewById(R.id.wifi_userinfo_list_tiempo3_text);

        // obtiene la informacion enviada a la actividad
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the Intent carries no extras. The NullPointerException from
        // getSerializable, or a ClassCastException for another type, is caught and leaves extra
        // null, so every label keeps its layout text.
        ServerConfig extra = null;
        try {
            extra = (ServerConfig)bundle.getSerializable("userinfo");
        }
        catch (Exception e) {
            extra = null;
        }

        // si se obtuvo la informacion la coloca en los controles correspondientes, puede ser que algunos campos
        // no se hayan podido obtener
        if (extra!=null) {
            userTextView.setText(extra.getUser());
            accountTextView.setText(extra.getAccount());
            creditTextView.setText(extra.getCredit());
            expiryTextView.setText(extra.getExpiry());

            // las sesiones se colocan en orden inverso: la primera en la ultima fila
            int i = 1;
            // Trace with three items: i=1 writes row 3, i=2 writes row 2 and i=3 writes row 1. A
            // fourth item gets i=4, matches no case and is skipped. With fewer than three items,
            // the rows not reached keep their layout text.
            for (TraceEntry item : extra.getItems()) {
                switch (i) {
                    case 1:
                        sessionFrom3TextView.setText(item.getStart());
                        sessionTo3TextView.setText(item.getEnd());
                        sessionTime3TextView.setText(item.getDuration());
                        break;
                    case 2:
                        sessionFrom2TextView.setText(item.getStart());
                        sessionTo2TextView.setText(item.getEnd());
                        sessionTime2TextView.setText(item.getDuration());
                        break;
                    case 3:
                        sessionFrom1TextView.setText(item.getStart());
                        sessionTo1TextView.setText(item.getEnd());
                        sessionTime1TextView.setText(item.getDuration());
                        break;
                }
                i++;
            }
        }

        // verifica si se pidio recordar el usuario
        boolean recordar = false;
        try {
            // A missing "recordar" key gives false; a null bundle throws here and the catch also
            // leaves false.
            recordar = bundle.getBoolean("recordar");
        }
        catch (Exception e) {
            recordar = false;
        }

        if (recordar) {             // se pidio recordar el usuario
            try {
                String user = bundle.getString("user");
                String pass = bundle.getString("pass");
                // Both strings must be present, otherwise no dialog is shown and nothing is
                // stored.
                if (user!= null && pass!=null)
                    promptRememberUser(user, pass);     // pide el permiso para guardar los datos y guarda si se acepta
            }
            catch (Exception e) {
                // Mejor tomarlo en silencio
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu_main items appear.
        return true;
    }


    /**
     * Implementacion del evento que sucede cuando se hace clic sobre una de las opciones
     * de la barra de herramientas
     * @param item renferencia a la instancia del item de la barra que produjo el evento
     * @return el resultado de la implementacion de la clase base
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.main_action_config:

                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;
            case R.id.main_action_info:

                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                // MainActionInfo receives 14 under "infomsg" from this screen;
                // WifiPortalUserDetalles sends 16 to the same screen.
                intent.putExtra("infomsg", 14);
                startActivity(intent);
                break;
            case R.id.main_action_policy:

                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;
            case R.id.main_action_about:

                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;
            case R.id.main_action_changes:

                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intent);
                break;
        }
        // Every item, handled above or not, is still passed to the superclass, and its result is
        // returned, so the home/up arrow enabled in onCreate reaches the base handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gestiona el evento cuando la actividad se recupera
     */
    @Override
    protected void onResume() {
        // configura e inicializa el manejador del boton flotante
        FloatingActionButton btn = (FloatingActionButton)findViewById(R.id.wifi_userinfo_fab);
        // The button is configured again on every resume, before the superclass call, with -1 as
        // the third argument to FabHelper.setupFab.
        FabHelper.setupFab(this, btn, -1);
        super.onResume();
    }
}
