/*
 * Lists options from string arrays in a RecyclerView; a tap opens one of two screens or, for the
 * third row, the system contact picker. A contact picked there has its phone number read, stripped
 * of separators and a leading +53, and placed after a fixed text in a new SMS composer. onCreate
 * also opens the picker at once when the launching intent carries intencion equal to 1. The
 * toolbar, slide menu, floating button and options menu come from the same helpers as the app's
 * other screens.
 */
package com.jalveza.etk.Views.Sms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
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

@SuppressWarnings("ConstantConditions")
public class Sms extends AppCompatActivity {

    //Pick contacto
    private final int pickRequestCode = 70;
    /**
     * Asks for a phone entry rather than a whole contact, so the returned URI points at one number
     * row; pickRequestCode matches the answer in onActivityResult and must stay a compile-time
     * constant to be a case label.
     */
    private void pickContact(){
        Intent s = new Intent(Intent.ACTION_PICK);
        s.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(s,pickRequestCode);
    }
    //Recibo resultado de las peticiones
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultado){
        super.onActivityResult(requestCode, resultCode, resultado);
        // A cancelled pick returns a non-OK code and is ignored, so resultado is only read on
        // success.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case pickRequestCode:
                    //Numero del contacto
                    String numero = null;
                    Uri uri = resultado.getData();
                    Cursor cursor = null;
                    try{
                        // Only the NUMBER column is requested, so it sits at index 0; the first
                        // row is taken, and finally closes the cursor even if the query throws.
                        cursor = getContentResolver().query(uri,new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER},
                                null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            numero = cursor.getString(0);
                        }
                    } finally{
                        if (cursor != null){
                            cursor.close();
                        }
                    }
                    // A picked entry without a number opens no composer
                    if (numero == null) break;
                    //Arreglo el numero
                    numero = numero.replace("-", "").replace(" ", "");
                    // Separators are removed first so a prefix written with a space still matches.
                    // Example: "+53 512-3456" becomes "+535123456" and then "5123456"; any other
                    // prefix is left as it is.
                    if (numero.startsWith("+53")){
                        numero = numero.substring(3);
                    }
                    //Abro la aplicacion de SMS con el numero seleccionado
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    // The sms: URI names no recipient; the number goes only into the body, after
                    // the fixed text from servicios_numerosms_sms and a space.
                    smsIntent.setData(Uri.parse("sms:"));
                    smsIntent.putExtra("sms_body",getResources().getString(R.string.servicios_numerosms_sms) + " " +numero);
                    startActivity(smsIntent);
                default:break;
            }

        }

    }


    /**
     * Read from the launching intent in onCreate; 1 opens the picker straight away, and any other
     * value or a missing extra leaves the list shown.
     */
    int intention = 0;

    /**
     * position is the adapter index of the tapped row, so the order of sms_list_title_array must
     * match these cases; any value outside 0 to 2 does nothing.
     */
    private void openScreen(int position){
        Intent in;
        switch (position){
            case 0:
                //Entumovil.class
                in = new Intent();
                in.setComponent(new ComponentName(this, Entumovil.class));
                startActivity(in);
                break;
            case 1:
                //Titulares.class
                in = new Intent();
                in.setComponent(new ComponentName(this, Titulares.class));
                startActivity(in);
                break;
            case 2:
                //Elegir contacto
                pickContact();
                break;
            default:break;
        }
    }

    /**
     * Kept as a field because the click listener uses it to turn a tapped view into its position.
     */
    private RecyclerView recyclerView;

    private SlidingMenu slidingMenu;
    private MainAdapter adapter;

    /**
     * Passes the menu built in onCreate, so this must not run before onCreate has set slidingMenu.
     */
    public void onClick_slideMenu(View view){
        ToolbarHelper.onClick_slideMenu(Sms.this, view, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Fondo
        ToolbarHelper.applyTheme(this);

        //Creacion del layout
        setContentView(R.layout.activity_sms);

        //Barra de herramientas
        ToolbarHelper.setupToolbar(Sms.this);

        //Slidemenu
        slidingMenu = ToolbarHelper.createSlideMenu(Sms.this);

        //Para el boton de la Toolbar
        try{
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        //Lista principal
        recyclerView = findViewById(R.id.sms_list_recyclerview);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Recyclerview Adapter.
        List<String> items = Arrays.asList(getResources().getStringArray(R.array.sms_list_title_array));
        // Titles and subtitles are paired by index, so both arrays are expected to list the rows
        // in the same order.
        List<String> children = Arrays.asList(getResources().getStringArray(R.array.sms_list_title_sub_array));

        adapter = new MainAdapter(this, items, children,3);

        adapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view not
                // bound to an item, which openScreen's default case ignores.
                openScreen(recyclerView.getChildAdapterPosition(v));
            }
        });

        recyclerView.setAdapter(adapter);

        //Comprobar si hay que elegir contacto
        Bundle mybundle = getIntent().getExtras();
        // getExtras returns null when the intent has no extras, and getInt returns 0 for a missing
        // key; either way intention stays 0 and the picker does not open.
        try{
            intention = mybundle.getInt("intencion");
        } catch (Exception e){

        }

        if (intention == 1){
            pickContact();
        }
    }

    @Override
    protected void onResume() {
        // Set up on every resume, here with -1 as the last argument to FabHelper.
        FabHelper.setupFab(Sms.this, (FloatingActionButton)
                findViewById(R.id.sms_fab), -1);
        super.onResume();
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }


        /**
         * Same handling as on the other screens, except that the info item sends infomsg 9.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            switch (item.getItemId()) {
                case R.id.main_action_about:
                    // Action sobre
                    Intent in = new Intent();
                    in.setComponent(new ComponentName(this, MainActionAbout.class));
                    startActivity(in);
                    break;
                case R.id.main_action_changes:
                    // Action cambios
                    in = new Intent();
                    in.setComponent(new ComponentName(this, MainChanges.class));
                    startActivity(in);
                    break;
                case R.id.main_action_info:
                    // Action info
                    in = new Intent();
                    in.setComponent(new ComponentName(this, MainActionInfo.class));
                    in.putExtra("infomsg", 9);
                    startActivity(in);
                    break;
                case R.id.main_action_config:
                    // Action configuracion
                    in = new Intent();
                    in.setComponent(new ComponentName(this, Configuracion.class));
                    startActivity(in);
                    break;
                case R.id.main_action_policy:
                    // Action Policy
                    in = new Intent();
                    in.setComponent(new ComponentName(this, MainActionPolicy.class));
                    startActivity(in);
                    break;
            }

            return super.onOptionsItemSelected(item);
        }

}
