/*
 * Offers three call shortcuts. One picks a contact and calls it with a "*99" or "*+99" prefix, one
 * picks a contact and calls it with a "#31#" prefix, and one chooses a fixed number from a dialog.
 * List clicks in onItemClick either launch the contact picker with a request code or open the
 * number dialog. onActivityResult reads and normalizes the picked number, builds the dial string
 * and starts a direct call. Any call attempt that throws falls back to checkCallPermission, and
 * when the activity is started with extra "intencion" equal to 1, it opens the first picker at
 * once and closes after that result.
 */
package com.jalveza.etk.Views.Llamadas;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.MainAdapter;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;

import java.util.Arrays;
import java.util.List;

/**
 *  Actividad para la presentación del menú de Llamadas
 */
public class Llamadas extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MainAdapter adapter;

    /**
     * Request codes tag each startActivityForResult or permission request so the matching result
     * can be told apart; the two pick codes are the case labels in onActivityResult.
     */
    private final int requestPick99 = 99;
    private final int requestPickHidden = 98;
    private final int requestCallPermission = 97;
    private SlidingMenu slidingMenu;

    /**
     * Read from the launching intent's "intencion" extra and left at 0 when there are no extras. A
     * value of 1 opens the first picker automatically and finishes the activity once a
     * requestPick99 result is handled.
     */
    int intention = 0;

    /**
     * Método que se utiliza para el manejo de los click sobre los items de la lista
     * RecycleView
     * @param position recibe la posición sobre la que se hizo click
     */
    private void onItemClick(int position) {

        // Positions match the rows built from llamadas_list_title_array. Rows 0 and 1 both open
        // the phone-number picker and differ only in request code, which decides how
        // onActivityResult dials; row 2 opens the fixed-number dialog.
        switch(position){
            case 0:
                Intent i = new Intent(Intent.ACTION_PICK);
                // With the phone CONTENT_TYPE the picker returns a single phone-number row URI,
                // whose NUMBER column onActivityResult then queries.
                i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(i, requestPick99);
                break;

            case 1:
                Intent b = new Intent(Intent.ACTION_PICK);
                b.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(b, requestPickHidden);
                break;

            case 2:
                showFreeCallDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Does nothing below API 23, where the permission is granted at install time, or when
     * CALL_PHONE is already granted. Otherwise it shows a non-cancelable explanation dialog:
     * Accept triggers the system request with requestCallPermission, and Cancel only closes it.
     * Any exception is logged and swallowed.
     */
    public void checkCallPermission() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(Llamadas.this, new String[]{Manifest.permission.CALL_PHONE}, requestCallPermission);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        } catch (Exception e) {
            Log.e("Main", "ERROR en los permisos");
        }
    }

    public void showFreeCallDialog() {

        // The order of this array is the index the click handler switches on, so adding or moving
        // an entry means moving its case as well.
        final CharSequence[] items = {
                getResources().getText(R.string.llamadas_gratis_lista_2266),
                getResources().getText(R.string.llamadas_gratis_lista_103),
                getResources().getText(R.string.llamadas_gratis_lista_104),
                getResources().getText(R.string.llamadas_gratis_lista_105),
                getResources().getText(R.string.llamadas_gratis_lista_106),
                getResources().getText(R.string.llamadas_gratis_lista_107),
                getResources().getText(R.string.llamadas_gratis_lista_118),
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.llamadas_gratis_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Each case dials its fixed number directly with ACTION_CALL. Without CALL_PHONE
                // granted, startActivity throws a SecurityException, which is caught to ask for
                // the permission instead. The user must then tap the item again, since nothing
                // retries the call.
                switch (item) {
                    case 0:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:*2266")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;
                    case 1:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:103")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;
                    case 2:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:104")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;
                    case 3:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:105")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;
                    case 4:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:106")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;
                    case 5:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:107")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;

                    case 6:
                        try {

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:118")));
                        } catch (Exception e) {
                            checkCallPermission();
                        }
                        break;

                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Handles both contact-picker results: it reads the picked number, cuts it to its last eight
     * characters, checks it, then builds the dial string according to the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        String number = null;
        String phoneNumber = null;

        // Cancelled or failed picks are ignored, since only RESULT_OK is handled.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case requestPick99:
                    Uri contactData = data.getData();
                    Cursor c = null;
                    try {
                        // Reads only the NUMBER column of the first row; if the cursor is empty,
                        // number stays null. The finally block closes the cursor even when the
                        // read throws.
                        c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            number = c.getString(0);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    // Strips dashes, spaces and parentheses, then keeps the last eight characters,
                    // so a longer number loses any leading prefix. Example: "00 5012-3456" becomes
                    // "0050123456", then "50123456".
                    number = number.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                    // Los números con menos de 8 cifras no son válidos
                    String subnumber = number.length() >= 8 ? number.substring(number.length() - 8) : number;
                    String finalNumber = "";

                    // Only an eight-character result starting with 5 is dialed; anything shorter,
                    // or starting with another character, shows an error toast instead.
                    if ((subnumber.startsWith("5")) && subnumber.length() == 8) {

                        // The stored setting picks the prefix: for the example above, 0 gives
                        // "*9950123456" and 1 gives "*+9950123456".
                        switch (AppConfiguracionTool.get99(this)) {
                            case 0:
                                finalNumber = "*99" + subnumber;
                                break;
                            case 1:
                                finalNumber = "*+99" + subnumber;
                                break;
                        }

                        try {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + finalNumber)));
                        } catch (Exception e) {
                            checkCallPermission();
                            // This break leaves the switch, so when the call throws, the finish
                            // below is skipped and the screen stays open while the permission is
                            // asked.
                            break;
                        }

                    } else {

                        Toast.makeText(this, getResources().getText(R.string.llamadas_99_select_error), Toast.LENGTH_LONG).show();
                    }

                    // When opened with intencion 1, the screen closes after a successful call or
                    // after the invalid-number toast.
                    if (intention == 1) {
                        finish();
                    }

                    break;

                case requestPickHidden:

                    contactData = data.getData();
                    c = null;
                    try {
                        c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                        if (c != null && c.moveToFirst()) {
                            number = c.getString(0);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    number = number.replace("-", "").replace(" ", "").replace("(", "").replace(")", "");
                    subnumber = number.length() >= 8 ? number.substring(number.length() - 8) : number;

                    // Uses the same normalization and eight-character check as the first case, but
                    // no finish follows here.
                    if ((subnumber.startsWith("5")) && subnumber.length() == 8) {

                        // Uri.encode turns each "#" into "%23", because a raw # would start a URI
                        // fragment and cut the dial string. For 50123456 the URI becomes
                        // "tel:%2331%2350123456".
                        phoneNumber = Uri.encode("#") + "31" + Uri.encode("#") + subnumber;

                        try {
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
                        } catch (Exception e) {
                            checkCallPermission();
                        }

                    } else {

                        Toast.makeText(this, getResources().getText(R.string.llamadas_oculto_select_error), Toast.LENGTH_LONG).show();
                    }

                    break;
            }
        }
    }

    /**
     * Has the signature a layout onClick attribute requires, and passes the sliding menu created
     * in onCreate to ToolbarHelper.
     */
    public void onClick_slideMenu(View view) {
        ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.applyTheme(this);

        setContentView(R.layout.activity_llamadas);

        ToolbarHelper.setupToolbar(this);

        slidingMenu = ToolbarHelper.createSlideMenu(this);


        // Any exception, such as a missing action bar, is ignored so setup continues.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            //bypass
        }

        recyclerView = (RecyclerView) findViewById(R.id.llamadas_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        List<String> titles = Arrays.asList(getResources().getStringArray(R.array.llamadas_list_title_array));
        List<String> summaries = Arrays.asList(getResources().getStringArray(R.array.llamadas_list_title_sub_array));
        adapter = new MainAdapter(this,titles, summaries, 1);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(recyclerView.getChildAdapterPosition(view));
            }
        });

        // Setting the adapter to RecyclerView
        recyclerView.setAdapter(adapter);


        final Bundle extras = getIntent().getExtras();
        // With no extras, getInt on null throws, and the catch leaves intention at 0.
        try {
            intention = extras.getInt("intencion");
        } catch (Exception e) {
        }

        // Intention 1 opens the first picker immediately, as if row 0 had been tapped;
        // onActivityResult then finishes the activity.
        switch (intention) {
            case 1:
                onItemClick(0);

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Unknown item ids start nothing, and every path returns the superclass result.
        switch (item.getItemId()) {
            case R.id.main_action_about:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intent);
                break;
            case R.id.main_action_info:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionInfo.class));
                // The info screen receives 1 under infomsg from this activity, where Agregados
                // sends 22.
                intent.putExtra("infomsg", 1);
                startActivity(intent);
                break;
            case R.id.main_action_policy:
                intent = new Intent();
                intent.setComponent(new ComponentName(this, MainActionPolicy.class));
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Looked up and configured on every resume, before the superclass call.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.llamadas_fab);

        FabHelper.setupFab(this,fab,-1);

        super.onResume();
    }

}
