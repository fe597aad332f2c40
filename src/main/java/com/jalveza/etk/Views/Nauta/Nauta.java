package com.jalveza.etk.Views.Nauta;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Apsecures;
import com.jalveza.etk.Dao.ApsecuresDao;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.wifi.region.ApsecuresRepository;
import com.jalveza.etk.wifi.region.ConnectionStatus;

import java.util.List;

/**
 * Hosts two tabs: Nauta login first, portal login second. It shows a card with the security state
 * of the current Wi-Fi network and lets the user manage trusted networks and saved login users.
 */
public class Nauta extends AppCompatActivity {

    /**
     * Identifies the overlay permission screen's result in onActivityResult, so it must differ
     * from any other request code this activity uses.
     */
    public static int overlayRequestCode = 4367;

    //Acceso a la base de datos de usuarios
    LoginuserDao loginUserDao = null;

    //Referencia al fragmento
    NautaLoginFragment loginFragment=null;

    //Indicador de seguridad de la conexion
    CardView securityCard;
    ImageView securityImage;
    TextView securityText;

    //Administracion del permiso para mostrar elementos sobre otras aplicaciones
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        // canDrawOverlays exists only from API 23. On older versions no check or request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                // SYSTEM_ALERT_WINDOW permission not granted...
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // The outcome is checked in onActivityResult, because the settings screen returns
                // no useful result code.
                startActivityForResult(intent, overlayRequestCode);
            }
        }
    }

    //Comprobar las caracteristicas del Access Point para mostrar mensaje de estado
    public void refreshSecurityStatus() {
        // The card stays hidden until the check finishes. It also stays hidden if the result is -1
        // or any value other than 0, 1 or 2.
        securityCard.setVisibility(View.GONE);
        // A new task is created on every call because an AsyncTask instance can only be executed
        // once.
        new SecurityCheckTask().execute();
    }

    //Comprobar resultado de peticion de confirmacion de pertmisos para mostrar sobre otras aplicaciones
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == overlayRequestCode) {
                // If permission is still denied, the dialog is offered again. Its positive button
                // reopens the settings screen, so this repeats until the user grants it or
                // cancels.
                if (!Settings.canDrawOverlays(this)) {
                    showOverlayPermissionDialog();
                }
            }
        }
    }

    //Dialogo para confirmar borrado de un usuario de autocompletamiento
    public void showDeleteLoginUserDialog(String user, final Long key) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Nauta.this);

        builder.setPositiveButton(getResources().getText(R.string.wifi_loginnauta_action_borrarusuariokey_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ApplicationETK) getApplication()).getDaoSession().getLoginuserDao().deleteByKey(key);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(getResources().getText(R.string.wifi_loginnauta_action_borrarusuariokey_dialogtext) + " " + user);
        // Not cancelable, so the dialog closes only through one of its buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Mostrar dialogo para el pedir el permiso de mostrar elemntos sobre otras aplicaciones
    public void showOverlayPermissionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.wifi_online_burbuja_dialog_nopermiso_title)
                .setMessage(getResources().getString(R.string.wifi_online_burbuja_dialog_nopermiso_text))
                .setPositiveButton(getResources().getText(R.string.wifi_online_burbuja_dialog_nopermiso_pedir), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestOverlayPermission();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Dialogo para confirmar borrado de una red segura (Appsecures)
    public void showDeleteApsecureDialog(String description, final Long key) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Nauta.this);

        builder.setPositiveButton(getResources().getText(R.string.wifi_loginnauta_action_borrarusuariokey_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((ApplicationETK) getApplication()).getDaoSession().getApsecuresDao().deleteByKey(key);
                // The current network may have been the one deleted, so the security card is
                // recomputed.
                refreshSecurityStatus();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.setMessage(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_delete_text) + "\n\n" + description);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Mostrar dialogos de opciones para borrar lista de usuarios de autocompletamiento
    public void showLoginUserListDialog() {

        //Obtener la lista de todos los usuarios almacenados
        loginUserDao = ((ApplicationETK) getApplication()).getDaoSession().getLoginuserDao();
        // users and keyusers are parallel arrays: the same index holds a user's name and its key.
        // An empty table gives a dialog with only the cancel button.
        List<Loginuser> listLoginUser = loginUserDao.loadAll();

        //Construir un array con las descripciones de todos los usuarios
        final String[] users = new String[listLoginUser.size()];
        final Long[] keyusers = new Long[listLoginUser.size()];

        int i = 0;
        for (Loginuser lu : listLoginUser) {
            users[i] = lu.getUser();
            keyusers[i] = lu.getId();
            i++;
        }

        //Mostrar un cuadro de dialogo con todos los usuarios autoguardados y el metodo de borrado
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.wifi_loginnauta_action_borrarusuario_title)
                .setItems(users, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Comprobar que opcion se ha seleccionado y llamar al dialogo de borrado
                        showDeleteLoginUserDialog(users[which], keyusers[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    //Mostrar las opciones de seguridad de las redes inalambricas
    public void showSecurityOptionsDialog() {

        //Mostar las opciones posibles a traves de otro cuadro de dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(Nauta.this);
        builder.setTitle(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_action));

        builder.setPositiveButton(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_dialognewbutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //Comprobar que estamos conectados a una red inalambrica
                if (ConnectionStatus.getMac(Nauta.this)!=null)
                    showAddApsecureDialog();
                else {
                    Toast.makeText(Nauta.this,getResources().getText(R.string.red_milinea_ipnoconectado),Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_dialoglistbutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Listado de todas las apsecures guardadas
                showApsecureListDialog();


                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setMessage(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_dialogtext));
        dialog.show();
    }

    //Agregar una nueva red segura (Appsecure)
    public void showAddApsecureDialog() {

        // Concatenating with "" turns a null lookup into the text "null". SecurityCheckTask builds
        // its values the same way, so stored and compared values stay in the same form.
        String ssid = ConnectionStatus.getSsid(Nauta.this) + "";
        String mac = ConnectionStatus.getMac(Nauta.this) + "";

        //Crear un objeto de tipo appsecure
        final Apsecures apsecures = new Apsecures();
        apsecures.setSsid(ssid);
        apsecures.setMac(mac);

        AlertDialog.Builder builder = new AlertDialog.Builder(Nauta.this);
        builder.setTitle(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_add_title));

        builder.setPositiveButton(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_dialognewbutton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApsecuresRepository.saveApsecures(((ApplicationETK) getApplication()).getDaoSession().getApsecuresDao(), apsecures);
                // The card is refreshed so it can switch to the trusted-network state right away.
                refreshSecurityStatus();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.setMessage(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_add_text) + "\n\nSSID: "+ssid+"\nMAC: "+mac);
        dialog.show();
    }

    //Mostrar lista de redes inalambricas seguras almacenadas
    public void showApsecureListDialog() {

        //Obtener la lista de todas las apsecures
        ApsecuresDao apsecuresDao = ((ApplicationETK) getApplication()).getDaoSession().getApsecuresDao();
        List<Apsecures> listApsecures = apsecuresDao.loadAll();

        //Construir un array con las descripciones de todas las apsecures
        final String[] descriptions = new String[listApsecures.size()];
        final Long[] key = new Long[listApsecures.size()];

        int i = 0;
        for (Apsecures ap : listApsecures) {
            // The same text is shown again in the delete confirmation dialog.
            descriptions[i] = "SSID: "+ap.getSsid()+ "\nMAC: " + ap.getMac() + "\n";
            key[i] = ap.getId();
            i++;
        }

        //Mostrar un cuadro de dialogo con todas las apsecures seguras y el metodo de borrado
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.wifi_loginnauta_action_redesseguras_action)
                .setItems(descriptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Comprobar que opcion se ha seleccionado y llamar al dialogo de borrado
                        showDeleteApsecureDialog(descriptions[which], key[which]);
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecer el tema de la aplicacion para la actividad
        ToolbarHelper.applyTheme(this);

        //Establecer la vista desde la plantilla correspondiente
        setContentView(R.layout.activity_nauta);

        //Establecer topbar y configuracion inicial
        ToolbarHelper.setupToolbar(this);

        //Activar el boton de salir de la actividad
        try {
            // getSupportActionBar returns null when no action bar is set. The resulting exception
            // is ignored and the up button is simply not shown.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }

        //Elementos swipe tabs
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.nauta_tabLayout);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.nauta_viewPager);

        //Elementos del indicador de seguridad de la conexion wifi
        securityCard = (CardView) findViewById(R.id.nauta_seguridad_cardview);
        securityImage = (ImageView) findViewById(R.id.nauta_seguridad_imagen);
        securityText = (TextView) findViewById(R.id.nauta_seguridad_text);

        //Crear las dos pestañas del layout usando sus labes
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getText(R.string.nauta_tab1_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getText(R.string.nauta_tab2_title)));

        //Fijar el tipo de disposicion de las pestañas
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //Crear el adaptador para el swipe tab
        final NautaPagerAdapter adapter = new NautaPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // The pager updates the tabs here, and the tab listener below updates the pager. Between
        // them, swipes and taps stay in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //Establecer la pestaña cuando pulsamos sobre una de ellas
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //Cancelar notificacion de calidad de red medida
        try {
            // This must equal the id the notification was posted with. Cancelling an id that is
            // not showing does nothing.
            final int CALIDAD_ID = 201587;
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(CALIDAD_ID);
        } catch (Exception e) {
        }

        //Comprobar que tenemos permiso para mostrar notificaciones sobre otras aplicaciones
        requestOverlayPermission();



        //Inicializar el fragmento para el acceso a la referencia del mismo
        loginFragment = (NautaLoginFragment) adapter.instantiateItem(viewPager,0);



    }

    //Action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wifi_loginnauta, menu);
        return true;
    }

    //Action Bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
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
            case R.id.main_action_config:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;
            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                intent.putExtra("infomsg", 12);
                startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intent);
                break;
            case R.id.wifi_loginnauta_action_redesseguras:
                showSecurityOptionsDialog();
                break;
            case R.id.wifi_loginnauta_action_borrarautocompletamiento:
                //Borrar usuarios de la lista de autocompletamiento
                showLoginUserListDialog();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        //Mostrar el boton de estado de la red wifi
        refreshSecurityStatus();

        super.onResume();
    }

    //Comprobar el estado seguridad de los Acces Point
    private class SecurityCheckTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            //Comprobar si es un AP de confianza a traves de las Apsecures
            if (ConnectionStatus.getMac(Nauta.this)!=null) {
                //Obtener todas las apseguress desde la base de datos
                ApsecuresDao apsecuresDao = ((ApplicationETK) getApplication()).getDaoSession().getApsecuresDao();
                Apsecures apsecur = new Apsecures();
                apsecur.setSsid(ConnectionStatus.getSsid(Nauta.this) + "");
                apsecur.setMac(ConnectionStatus.getMac(Nauta.this) + "");

                //Verificar si la red wifi se encuentra en apsecures con ssid y mac
                if (ApsecuresRepository.hasApsecures(apsecuresDao, apsecur))
                    return 2;
            }

            //Si no se encuentra en la base de datos comprobar la seguridad de la conexion
            try {
                // Any exception from the check becomes -1, which leaves the card hidden.
                return PortalTool.checkSameIp(Nauta.this);
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground only returns non-null boxed values, so unboxing here cannot fail.
            switch (result) {
                //Error al comprobar la conexion
                case -1: {
                    break;
                }
                case 0: {
                    //Mostrar tarjeta de seguridad con icono ko
                    securityCard.setVisibility(View.VISIBLE);
                    securityImage.setImageResource(R.mipmap.ic_wifi_loginnauta_seguridad_ko);
                    securityText.setText(getResources().getText(R.string.wifi_loginnauta_seguridad_ko));
                    securityText.setTextColor(getResources().getColor(R.color.progressbarLow));

                    //Actualizar el acceso en el fragmento
                    try {
                        // The fragment may not be ready for this call. Failures are logged so the
                        // card update still completes.
                        loginFragment.setInsecureNetwork(true);
                    }catch (Exception e){
                        Log.w("FRAGMEN LOGIN ERROR:",e.getMessage());
                    }

                    break;
                }
                case 1: {
                    //Obtener color de los elementos para el tema actual de la aplicacon
                    TypedValue colorValue = new TypedValue();
                    // The accent is taken from the current theme so the OK text colour follows the
                    // selected theme.
                    getTheme().resolveAttribute(R.attr.colorAccent, colorValue, true);
                    int textColor = colorValue.data;

                    //Mostrar tarjeta de seguridad con icono ok
                    securityCard.setVisibility(View.VISIBLE);
                    securityImage.setImageResource(R.mipmap.ic_wifi_loginnauta_seguridad_ok);
                    securityText.setText(getResources().getText(R.string.wifi_loginnauta_seguridad_ok));
                    securityText.setTextColor(textColor);

                    //Actualizar el acceso en el fragmento
                    try {
                        loginFragment.setInsecureNetwork(false);
                    }catch (Exception e){
                        Log.w("FRAGMEN LOGIN ERROR:",e.getMessage());
                    }

                    break;
                }
                case 2: {
                    //Mostrar tarjeta de seguridad con icono especial
                    securityCard.setVisibility(View.VISIBLE);
                    securityImage.setImageResource(R.mipmap.ic_wifi_loginnauta_seguridad_apsecure_ok);
                    securityText.setText(getResources().getText(R.string.wifi_loginnauta_action_redesseguras_loguin_text_ok));
                    securityText.setTextColor(getResources().getColor(R.color.colorPrimaryBlue));

                    //Actualizar el acceso en el fragmento
                    try {
                        loginFragment.setInsecureNetwork(false);
                    }catch (Exception e){
                        Log.w("FRAGMEN LOGIN ERROR:",e.getMessage());
                    }

                    break;
                }
            }
        }
    }
}
