/*
 * Runs the app's home screen: a vertical list whose rows open six feature screens, a header with
 * live signal strength, cell id and network type, plus the options and sliding menus. onCreate
 * builds the views and registers a SignalListener with the telephony service. Each signal callback
 * converts the GSM reading to dBm, reads the cell data and hands both to updateSignal, which
 * redraws the header and restarts the antenna animation. A zero cell id opens the location
 * permission prompt, whose result comes back through onRequestPermissionsResult and may prompt
 * again. The first-run terms, a one-time operator notice and donation prompts tied to open counts
 * are also shown from onCreate, backed by values stored through AppConfiguracionTool.
 */
package com.jalveza.etk.Views.Main;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Servicio;
import com.jalveza.etk.Views.Llamadas.Llamadas;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Planes.Planes;
import com.jalveza.etk.Views.Red.Red;
import com.jalveza.etk.Views.Saldo.Saldo;
import com.jalveza.etk.Views.Saldo.SaldoEnviar;
import com.jalveza.etk.Views.Sms.Sms;
import com.jalveza.etk.wifi.region.CellInfoUtil;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.MainAdapter;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate. The home button toggles it, and the slide-menu click handler passes it
     * to ToolbarHelper.
     */
    private SlidingMenu slidingMenu;
    private RecyclerView recyclerView;
    private MainAdapter listAdapter;
    /**
     * Both are kept as fields so onDestroy can unregister the same listener instance that onCreate
     * registered.
     */
    private TelephonyManager telephonyManager;
    private SignalListener signalListener;
    private final int firstState = 1;
    private final int secondState = 2;

    /**
     * Maps a list row position to the screen it opens. The order of the cases must match the order
     * of main_list_title_array, which builds the rows. Any other position, including -1 for a view
     * no longer in the adapter, starts nothing.
     */
    private void openActivity(int position) {
        Intent intent;

        switch (position) {
            case 0:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Llamadas.class));
                startActivity(intent);
                break;
            case 1:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Saldo.class));
                startActivity(intent);
                break;
            case 2:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Nauta.class));
                startActivity(intent);
                break;
            case 3:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Planes.class));
                startActivity(intent);
                break;
            case 4:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Red.class));
                startActivity(intent);
                break;
            case 5:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Sms.class));
                startActivity(intent);
                break;
        }
    }

    private TextView cellIdText;
    private TextView cellTypeText;
    private TextView signalDbmText;
    private ImageView antennaImage;
    /**
     * Stays null until the first signal update, when startAntennaAnimation fetches it from the
     * antenna image.
     */
    private AnimationDrawable antennaAnimation = null;
    private ProgressBar signalBar;
    /**
     * Holds the last location dialog shown, so repeated zero-cell readings do not stack several
     * dialogs.
     */
    private AlertDialog locationPermissionDialog = null;
    /**
     * Takes a dBm value, where 0 means no reading, and fills the six-step bar in 5 dBm bands. For
     * example, an ASU of 14 gives 14*2-113 = -85, which falls in the -81..-85 band: progress 5
     * with the high color. An ASU of 10 gives -93: progress 3 with the medium color.
     */
    private void updateSignal(int signal, int celId, int celType) {
        // A reading of 0 comes from the unknown-ASU case and is displayed as -113, the value the
        // conversion gives for ASU 0.
        if (signal != 0)
            signalDbmText.setText(signal + " dbm");
        else
            signalDbmText.setText("-113" + " dbm");

        // A zero cell id counts as unknown. The location permission prompt is offered on such a
        // reading while the permission is not granted and the prompt is not already showing.
        if (celId == 0) {
            requestLocationPermission();
            cellIdText.setText("--");
        }
        else
            cellIdText.setText("" + celId);

        cellTypeText.setText(CellInfoUtil.networkTypeName(celType));

        if (signal >= -80 && signal != 0) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarHi), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(6);
        } else if (signal < -80 && signal >= -85) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarHi), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(5);
        } else if (signal < -85 && signal >= -90) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarMedio), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(4);
        } else if (signal < -90 && signal >= -95) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarMedio), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(3);
        } else if (signal < -95 && signal >= -100) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarLow), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(2);
        } else if (signal < -100 && signal > -113) {
            signalBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressbarLow), PorterDuff.Mode.SRC_IN);
            signalBar.setProgress(1);
        }

        // No reading and the weakest reading both leave the bar empty.
        if (signal == 0 || signal == -113) {
            signalBar.setProgress(0);
        }

        // Runs on every update, so each signal callback restarts the antenna animation.
        startAntennaAnimation();
    }

    /**
     * The first call takes the background that onCreate set on the antenna image. The cast holds
     * only while that resource is an animation drawable.
     */
    private void startAntennaAnimation(){
        if (antennaAnimation == null) {
            antennaAnimation = (AnimationDrawable) antennaImage.getBackground();
        }
        else {
            // AnimationDrawable.start does nothing while the animation is running, so it is
            // stopped first to make start begin it again.
            antennaAnimation.stop();
        }

        antennaAnimation.start();
    }

    /**
     * The static running check keeps each onCreate, for example after a rotation, from starting
     * the service a second time.
     */
    private void startServiceIfNeeded() {
        if (!Servicio.isRunning()) {
            ToolbarHelper.startServiceCompat(this);
        }
    }

    /**
     * The dialog shows while the stored flag is false. Accepting stores true, so later launches
     * skip it.
     */
    private void showFirstRunDialog() {
        boolean isFirstRun = AppConfiguracionTool.getIsPrimeraEjecucion(this);
        if (!isFirstRun) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.main_isprimera_ejecucion_title)
                    .setMessage(R.string.main_isprimera_ejecucion_terminosuso)
                    .setPositiveButton(getResources().getText(R.string.main_isprimera_ejecucion_acepto), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            AppConfiguracionTool.setIsPrimeraEjecucion(MainActivity.this, true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.main_isprimera_ejecucion_noacepto), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Declining closes the activity without storing the flag, so the terms
                            // return on the next launch.
                            finish();
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            // Without a cancel option, back presses and outside taps cannot dismiss it, which
            // forces a choice.
            alert.setCancelable(false);
            alert.show();
        }
    }

    /**
     * Shows a notice once on devices whose operator name is not CUBACEL, ignoring case. Any
     * exception, such as a null operator name, is swallowed: no notice appears and the flag stays
     * unset.
     */
    private void showCubacelNotice() {
        boolean isCubacelShow = AppConfiguracionTool.getIsCubacelShow(this);
        try {
            if (!telephonyManager.getNetworkOperatorName().equalsIgnoreCase("CUBACEL")) {
                if (!isCubacelShow) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.setMessage(getResources().getText(R.string.main_iscubacel));
                    alert.setCancelable(false);
                    alert.show();
                    // The flag is stored as soon as the notice shows, not when it is accepted.
                    AppConfiguracionTool.setIsCubacelShow(this, true);
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * The positive button opens SaldoEnviar with the "donar" extra set to true.
     */
    private void showDonateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.main_dialog_donate_title)
                .setMessage(R.string.main_action_about_donar_text)
                .setPositiveButton(getResources().getText(R.string.main_action_about_donar_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(MainActivity.this, SaldoEnviar.class));
                        intent.putExtra("donar", true);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows an explanation dialog before the system prompt. This only happens on API 23 and later,
     * since older versions grant permissions at install. Request code 1 ties the answer to case 1
     * in onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && (locationPermissionDialog == null || !locationPermissionDialog.isShowing())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
                    // Stored so the isShowing check above can tell whether a prompt is already on
                    // screen.
                    locationPermissionDialog = alert;
                }
            }
        }
        catch (Exception e) {
            Log.e("Main", "ERROR en los permisos");
        }
    }

    /**
     * Follows the same flow for SEND_SMS with request code 2, but has no check for an open dialog,
     * so each call can open a new one.
     */
    public void requestSmsPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.SEND_SMS}, 2);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = alertDialogBuilder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        }
        catch (Exception e) {
            Log.e("Main", "ERROR en los permisos");
        }
    }

    /**
     * Passes this activity's menu to ToolbarHelper. slidingMenu is null until onCreate has created
     * it.
     */
    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView inflates the layout.
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_main);

        ToolbarHelper.setupToolbarWithHome(this);
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        // With false, stored defaults are written only if they were never applied, so user changes
        // are kept.
        PreferenceManager.setDefaultValues(this, R.xml.config_main, false);

        cellIdText = (TextView) findViewById(R.id.main_top_CeldaId_text);
        cellTypeText = (TextView) findViewById(R.id.main_top_CeldaType_text);
        signalDbmText = (TextView) findViewById(R.id.main_top_SignalDBM_text);

        antennaImage = (ImageView)findViewById(R.id.main_top_antena_img);
        // startAntennaAnimation later casts this background.
        antennaImage.setBackgroundResource(R.drawable.anim_main_antena);

        signalBar = (ProgressBar) findViewById(R.id.main_top_senalbar);
        // A maximum of 6 matches the strongest band in updateSignal.
        signalBar.setMax(6);

        recyclerView = (RecyclerView)findViewById(R.id.main_list_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<String> main_list_title = Arrays.asList(getResources().getStringArray(R.array.main_list_title_array));
        List<String> main_list_title_sub = Arrays.asList(getResources().getStringArray(R.array.main_list_title_sub_array));
        // Titles and subtitles come from two parallel string arrays that share row positions.
        listAdapter = new MainAdapter(this, main_list_title, main_list_title_sub, 0);
        listAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts the clicked row view back to its position for openActivity.
                openActivity(recyclerView.getChildAdapterPosition(view));
            }
        });
        recyclerView.setAdapter(listAdapter);

        startServiceIfNeeded();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        signalListener = new SignalListener();
        // From here, signal callbacks reach updateSignal until onDestroy unregisters the listener.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // On the first launch both the terms and the operator notice can appear together.
        showFirstRunDialog();
        showCubacelNotice();

        // The donation dialog is shown on specific app-open counts
        int open = AppConfiguracionTool.getDonateMainOpen(this);
        switch (open) {
            case 25:
                showDonateDialog();
                break;
            case 75:
                showDonateDialog();
                break;
            case 125:
                showDonateDialog();
                break;
            default:
                break;

        }
        // The counter advances while it is not -1 and at most 150. For example, at 125 the dialog
        // shows and the count becomes 126. At 150 it becomes 151, after which counting stops for
        // good. A stored -1 keeps it from ever advancing.
        if(open!=-1 && open<=150){
            AppConfiguracionTool.donateAddOneOpen(this);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no further callback touches this activity's
        // views.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {

            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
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

            case R.id.main_action_config:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intent);
                break;

            case android.R.id.home:
                // The home button opens or closes the sliding menu instead of navigating.
                slidingMenu.toggle();
                break;

        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array, which comes from a cancelled request, counts as a
                // denial. Each denial brings the explanation dialog back.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    requestLocationPermission();
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Once the SMS permission is granted, sends a fixed text to a fixed number and
                    // then stores 0 through setConcurso.
                    String numero = "8888";
                    String mensaje = "EVENTO TUANDROID 11";
                    SmsManager.getDefault().sendTextMessage(numero, null, mensaje, null, null);
                    AppConfiguracionTool.setConcurso(this, 0);
                }
                else {
                    // A denial shows the SMS explanation dialog again.
                    requestSmsPermission();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // The floating button is set up on every resume.
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.main_fab);
        FabHelper.setupFab(this, fab, -1);
        // The theme is applied again on each resume, before super.onResume.
        ToolbarHelper.applyTheme(this);
        super.onResume();
    }

    /**
     * Receives signal-strength changes from the telephony service and feeds updateSignal.
     */
    private class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            try {
                // 99 is the telephony value for unknown GSM strength. Valid ASU values 0..31 map
                // to -113..-51 dBm, so for example 31 gives 31*2-113 = -51, which is the top band.
                if (signalStrength.getGsmSignalStrength() != 99) {
                    // Converts the GSM ASU value to dBm
                    int power = (signalStrength.getGsmSignalStrength() * 2) - 113;
                    // The first array element is passed as the cell id and the second as the
                    // network type.
                    int[] cell = CellInfoUtil.cellInfo(MainActivity.this);
                    updateSignal(power, cell[0], cell[1]);
                }
                else {
                    updateSignal(0, 0, 0);
                }
            }
            catch (Exception e) {
                // Any failure is logged and the header keeps its previous values.
                Log.e("Main", "ERROR en MyTelefonoStateListener");
            }
        }
    }

}
