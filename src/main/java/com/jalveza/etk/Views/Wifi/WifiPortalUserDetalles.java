/*
 * Shows one month's Wi‑Fi portal consumption (connections, time, amount, upload, download and
 * total traffic) for a month picked in a spinner. onCreate binds the labels, tints the icons with
 * the theme's primary colour, reads the stored portal login row and fills the spinner from a
 * ConfigArrays passed as "meses". Pressing Accept shows a loading dialog. If the selected month's
 * details are already held in that ConfigArrays, they are displayed at once; otherwise a
 * MonthLoadTask fetches them through NautaPortal.getServiceDetails and stores them back into the
 * same object. On the UI thread the task then either displays the data or shows an error and
 * resets the labels.
 */
package com.jalveza.etk.Views.Wifi;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.Dao.WifiportalonlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.core.model.ConfigArrays;
import com.jalveza.etk.portal.NautaPortal;


/**
 * Actividad para mostrar los detalles de consumo segun el mes de WifiPortal.
 * Presenta los campos conexiones, tiempo, importe, trafico de subida,
 * trafico de bajada y trafico total.
 */
public class WifiPortalUserDetalles extends AppCompatActivity
                                    implements AdapterView.OnItemSelectedListener {

    /**
     * Contoles del interface de usuario, se inicializan en el metodo OnCreate
     */
    ImageView connectionsImageView;
    TextView connectionsTextView;
    ImageView timeImageView;
    TextView timeTextView;
    ImageView amountImageView;
    TextView amountTextView;
    ImageView uploadImageView;
    TextView uploadTextView;
    ImageView downloadImageView;
    TextView downloadTextView;
    ImageView trafficImageView;
    TextView trafficTextView;
    /**
     * Its selected position, 0, 1 or 2, chooses the first, second or third month in monthData;
     * onClick_Ok and showMonthData both ignore any other position.
     */
    AppCompatSpinner monthsSpinner;

    private SlidingMenu slidingMenu;        // panel lateral con opciones

    /**
     * Variables para el manejo de las funciones, se inicializan en el mismo metodo OnCreate
     */
    ProgressDialog progressDialog = null;   // dialogo para mostrar mensajes de espera
    WifiportalonlinedbDao portalDao = null;     // objeto de acceso a la BD
    /**
     * Single login row read in onCreate and passed unchanged to NautaPortal.getServiceDetails for
     * every download; it stays null when the query throws.
     */
    Wifiportalonlinedb portalUser = null;       // registro de BD

    /**
     * Shared cache for this screen: it supplies month names, month ids and the csrf value. Each
     * month's details slot stays null until loaded; once set, onClick_Ok reuses it without another
     * request.
     */
    ConfigArrays monthData = null;          // datos de consumo pasados desde la actividad anterior

    /**
     * Muestra un dialogo "Cargando" de espera al usuario
     */
    public void showProgressDialog() {
        // A new dialog is built on each call and the field is overwritten, so only the most recent
        // dialog can be dismissed through it.
        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage(getResources().getString(R.string.cargando));
        progressDialog.show();
    }

    /**
     * Muestra un cuadro de dialogo con un mensaje de error al usuario
     */
    public void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wifi_loginnauta_dialogoError_title)
                .setMessage(R.string.wifi_portal_login_dialogoError_error0)
                .setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        // Not cancelable, so the user must press the accept button to close the error message.
        dialog.show();
    }

    /**
     * Asocia el evento a ejecutar a cuando se hace clic sobre el boton "Aceptar"
     */
    public void bindAcceptButton() {
        final AppCompatButton acceptButton = (AppCompatButton)findViewById(R.id.wifi_portal_user_detalles_aceptar_button);
        // Wires the button in code as well as routing it to onClick_Ok, so the same handler runs
        // as for a layout click.
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClick_Ok(view);
            }
        });
    }

    /**
     * Muestra los datos de consumo sgeun el mes seleccionado en el control de seleccion de mes,
     * la informacion puede estar disponible porque se consulto en un acceso anterior o porque
     * acaba de ser descargada presionando el boton "Aceptar"
     */
    public void showMonthData() {

        // trata de cerrar el dialogo anterior usado para presentar el cargando
        // esto debe ser llamado desde el Thread de la interface de usuario
        try {
            // Dismissing here lets both routes out of onClick_Ok, cached data and a finished task,
            // close the loading dialog through one method.
            progressDialog.dismiss();
        }
        catch (Exception e) {
            // Sin importancia solo garantiza que el dialogo se cierre
        }

        // obtiene la posicion actual en el control de seleccion de meses
        int pos = monthsSpinner.getSelectedItemPosition();

        // obtiene los datos correspondientes a la posicion seleccionada
        String[] monthDetail = null;
        // Example: position 1 reads getSecondMonthDetails. When that slot is still null,
        // monthDetail stays null and the labels are left unchanged.
        switch(pos) {
            case 0:
                monthDetail = monthData.getFirstMonthDetails();
                break;
            case 1:
                monthDetail = monthData.getSecondMonthDetails();
                break;
            case 2:
                monthDetail = monthData.getThirdMonthDetails();
                break;
            default:
                break;
        }

        // si la informacion correspondiente esta disponible presenta la informacion
        // en los campos correspondientes
        if (monthDetail != null) {
            // The details array is read by fixed index: 0 connections, 1 time, 2 amount, 3 upload,
            // 4 download and 5 total traffic, the same order the labels appear in the code.
            connectionsTextView.setText(monthDetail[0]);
            timeTextView.setText(monthDetail[1]);
            amountTextView.setText(monthDetail[2]);
            uploadTextView.setText(monthDetail[3]);
            downloadTextView.setText(monthDetail[4]);
            trafficTextView.setText(monthDetail[5]);
        }
    }

    /**
     * Limpia todos los campos del interfacde usuario que muestran
     * la informacion de consumo
     */
    public void clearDetails() {
        // "--" is the placeholder written after a failed download, so figures from an earlier
        // month do not stay on screen.
        connectionsTextView.setText("--");
        timeTextView.setText("--");
        amountTextView.setText("--");
        uploadTextView.setText("--");
        downloadTextView.setText("--");
        trafficTextView.setText("--");
    }

    /**
     * Gestiona el evento cuando el usuario hace clic sobre el boton "Aceptar"
     * @param view instancia del boton que produjo el evento
     */
    public void onClick_Ok(View view) {
        // simplemente muestra el cargando mientras se procede
        showProgressDialog();

        // obtiene la posicion del mes del control de seleccion y crea el thread
        // correspondiente para que haga la carga en Background para permitir la
        // interaccion del usuario con el interface de usuario mientras se descargan
        // los datos
        int pos = monthsSpinner.getSelectedItemPosition();
        // Each case checks only its own month slot. A null slot means it was never loaded, so a
        // task starts with the position as its single parameter. Otherwise showMonthData displays
        // the cached array and closes the just-opened dialog straight away.
        switch (pos) {
            case 0:
                if (monthData.getFirstMonthDetails() == null) {
                    MonthLoadTask loadTask = new MonthLoadTask();
                    // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
                    // waiting in the default serial queue.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
                }
                else
                    showMonthData();
                break;
            case 1:
                if (monthData.getSecondMonthDetails() == null) {
                    MonthLoadTask loadTask = new MonthLoadTask();
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
                }
                else
                    showMonthData();
                break;
            case 2:
                if (monthData.getThirdMonthDetails() == null) {
                    MonthLoadTask loadTask = new MonthLoadTask();
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pos);
                }
                else
                    showMonthData();
                break;
            default:
                break;
        }
    }

    /**
     * Gestiona el evento para cuando se hace clic sobre el icono menu btoggler en la barra,
     * muestra el panel lateral izquierdo
     * @param view instancia del boton que produjo el evento
     */
    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, which is when the layout's views read theme attributes.
        ToolbarHelper.applyTheme(this);

        setContentView(R.layout.activity_wifi_portal_user_detalles);

        ToolbarHelper.setupToolbar(this);
        // The menu kept here is what onClick_slideMenu hands to ToolbarHelper.
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        try {
            // getSupportActionBar returns null without an action bar; the exception is swallowed
            // so the screen still opens.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e) {
            // se ignora si no hay barra de accion
        }

        // carga los controles
        monthsSpinner = (AppCompatSpinner)findViewById(R.id.wifi_portal_user_detalles_meses_spinner);

        connectionsImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_conexiones_imageview);
        connectionsTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_conexiones_textview);

        timeImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_tiempo_imageview);
        timeTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_tiempo_textview);

        amountImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_importe_imageview);
        amountTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_importe_textview);

        uploadImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_subida_imageview);
        uploadTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_subida_textview);

        downloadImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_descarga_imageview);
        downloadTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_descarga_textview);

        trafficImageView = (ImageView)findViewById(R.id.wifi_portal_user_detalles_trafico_imageview);
        trafficTextView = (TextView)findViewById(R.id.wifi_portal_user_detalles_trafico_textview);

        // obtiene el color primario del tema para usar en la generacion de los iconos
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed, so typedValue.data holds the
        // final colour value applied to all six icons.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int color = typedValue.data;

        // define los iconos usando la libreria de iconos de google (Material Icons)
        connectionsImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_signal_wifi_4_bar).color(color).sizeDp(48));
        timeImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_access_alarm).color(color).sizeDp(48));
        amountImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_attach_money).color(color).sizeDp(48));
        uploadImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_cloud_upload).color(color).sizeDp(48));
        downloadImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_cloud_download).color(color).sizeDp(48));
        trafficImageView.setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_cloud).color(color).sizeDp(48));

        // Must follow setContentView because the button is looked up with findViewById.
        bindAcceptButton();     // asocia el evento binding de los botones que lo necesiten

        // The DAO comes from the application-wide DaoSession and is used only for the single query
        // below.
        portalDao = ((ApplicationETK)getApplication()).getDaoSession().getWifiportalonlinedbDao();     // inicializa el objeto de base de datos

        // obtiene la informacion pasada desde la actividad anterior
        Bundle bundle = getIntent().getExtras();
        try {
            // A null bundle or an object of another type throws and is caught, leaving monthData
            // null.
            monthData = (ConfigArrays) bundle.getSerializable("meses");
        }
        catch (Exception e) {
            monthData = null;
        }

        // obtiene el registro de los datos de acceso a WifiPortal si existe en la BD
        try {
            // unique() expects at most one stored row; any exception is caught and leaves
            // portalUser null.
            portalUser = portalDao.queryBuilder().unique();
        }
        catch (Exception e) {
            // simplemente se asegura de que sea nulo
            portalUser = null;
        }

        // verifica la informacion obtenida desde la actividad anterior e inicializa el control
        // de seleccion de meses con los mismos
        if (monthData!=null) {
            // Spinner entries come from getMonthNames, so a selected position is also the index
            // into getMonthIds and the detail slots. With monthData null the spinner gets no
            // adapter and no entries.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, android.R.id.text1, monthData.getMonthNames());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            monthsSpinner.setAdapter(adapter);
        }

        // asocia los eventos
        monthsSpinner.setOnItemSelectedListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu. This adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu_main items appear.
        return true;
    }

    /**
     * Implementacion del evento que ocurre cuando se selecciona un elemento en el control de seleccion
     * de meses, no realiza ninguna accion
     * @param adapterView referencia al adaptador del elemento seleccionado
     * @param view referencia del control de seleccion de meses
     * @param i posicion del mes seleccionado
     * @param l id del elemento seleccionado
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Implementacion del evento que ocurre cuando no hay elemento seleccionado en el control
     * de seleccion de meses, no realiza ninguna accion
     * @param adapterView referencia al adaptador del control
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Implementacion del evento que sucede al hacer clic sobre una de las opciones
     * de la barra de herramientas
     * @param item referencia a la instancia del item de la barra que produjo el evento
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
                // MainActionInfo receives 16 under "infomsg" from this screen, while
                // WifiNautaUserInfo sends 14.
                intent.putExtra("infomsg", 16);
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
        // Every item still reaches the superclass, whose result is returned; this covers the
        // home/up arrow enabled in onCreate.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Implementacion del evento ejecutar cuando la actividad se recupera por el
     * sistema
     */
    @Override
    protected void onResume() {
        FloatingActionButton btn = (FloatingActionButton)findViewById(R.id.wifi_portal_user_detalles_fab);
        // The button is configured on every resume, before the superclass call, with -1 as the
        // third argument.
        FabHelper.setupFab(this, btn, -1);
        super.onResume();
    }


    /**
     * Clase para manejar la carga en segundo plano de los datos de consumo del mes seleccionado
     */
    private class MonthLoadTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Implementacion del metodo que procesa la tarea en Background, esta funcion se
         * ejecuta cuando se hace clic sobre el boton "Aceptar" si los datos del mes seleccionado
         * no han sido cargados antes
         * @param params el primer elemento es la posicion del mes seleccionado
         * @return regresa 0 si hubo error de conexion o 1 si se obtuvo la informacion correctamente
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            // 0 invalido
            // 1 valido
            int result = 0;

            // params[0] is the spinner position passed by onClick_Ok; the same index selects the
            // month id sent to NautaPortal.getServiceDetails together with monthData's csrf value.
            int mes = params[0];        // obtiene el mes seleccionado

            // trata de acceder al servidor y obtener los datos
            String[] monthDetail = NautaPortal.getServiceDetails(portalUser, monthData.getMonthIds()[mes], monthData.getCsrf());

            // A null array from getServiceDetails counts as failure and leaves the slot empty. On
            // success the array is written into the slot for that position, which is what later
            // lets onClick_Ok skip the download.
            if (monthDetail != null) {        // en caso de exito
                switch (mes) {
                    case 0:
                        monthData.setFirstMonthDetails(monthDetail);
                        break;
                    case 1:
                        monthData.setSecondMonthDetails(monthDetail);
                        break;
                    case 2:
                        monthData.setThirdMonthDetails(monthDetail);
                        break;
                }

                // 1 reports success to onPostExecute; result keeps 0 on every other path.
                result = 1;
            }
            return result;
        }

        /**
         * Implementacion del metodo que se ejecuta cuando se completa la carga de los datos,
         * esta función se ejecuta en el Thread de la interfaz de usuario una vez completada
         * la tarea en Background
         * @param result regresa 0 si hubo error de conexion o 1 si se obtuvo la informacion correctamente
         */
        @Override
        protected void onPostExecute(Integer result) {

            // Runs on the UI thread once doInBackground returns, so the dialogs and labels can be
            // updated here.
            switch(result) {
                case 0:     // en caso de error
                    try {
                        progressDialog.dismiss();           // cierra el dialogo "Cargando"
                    }
                    catch (Exception e) {
                        // Sin mucha importancia, solo se adegura de que se cierre el dialogo
                    }
                    // The error dialog is shown only after the loading dialog has been dismissed,
                    // then every label is reset to "--".
                    showErrorDialog();      // muestra el dialogo de error
                    clearDetails();         // limpia todos los campos correspondientes
                    break;
                case 1:     // en caso de cargar exitosamente la informacion
                    // No dismiss is needed here because showMonthData closes the loading dialog
                    // itself before filling the labels.
                    showMonthData();        // llama al metodo corrspondiente para mostrar la informacion en los campos
                    break;
            }
        }
    }
}
