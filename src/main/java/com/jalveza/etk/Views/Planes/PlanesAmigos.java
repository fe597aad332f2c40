/*
 * Lists friend-plan actions and runs the action for the tapped row, chosen by its position. Five
 * positions build a code string ending in an encoded '#' and start an ACTION_CALL intent with it;
 * the other two open the add-friend and remove-friend screens. If starting the call throws,
 * requestCallPermission shows a dialog and asks for CALL_PHONE using a request code tied to that
 * action. onRequestPermissionsResult maps the code back to the same dial method, retries it on
 * grant and shows the dialog again on denial. The toolbar menu and floating button are set up the
 * same way as in the Planes list screen.
 */
package com.jalveza.etk.Views.Planes;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

public class PlanesAmigos extends AppCompatActivity {

    private SlidingMenu slidingMenu;
    private RecyclerView recyclerView;
    private MainAdapter adapter;

    /**
     * Each dial method uses its own code so the permission callback can retry that exact dial. The
     * fields are final with constant initializers, which makes them constant expressions that can
     * serve as case labels in onRequestPermissionsResult; without final that switch would not
     * compile. The names, not the numbers, decide which method is retried: PlanFour is 65 and
     * PlanThree is 66.
     */
    private final int requestCodeActivate = 60;
    private final int requestCodePlanOne = 61;
    private final int requestCodePlanTwo = 62;
    private final int requestCodeAddFriend = 63;
    private final int requestCodeRemoveFriend = 64;
    private final int requestCodePlanFour = 65;
    private final int requestCodePlanThree = 66;

    /**
     * Row positions map to actions in list order, with 5 going to dialPlanThree and 6 to
     * dialPlanFour. Positions outside 0–6, including -1 for an unbound view, do nothing.
     */
    private void performAction(int item){
        switch (item){
            case 0: dialActivation(); break;
            case 1: dialPlanOne(); break;
            case 2: dialPlanTwo(); break;
            case 3: openAddFriend(); break;
            case 4: openRemoveFriend(); break;
            case 5: dialPlanThree(); break;
            case 6: dialPlanFour(); break;
            }
    }


    /**
     * Builds "*222*264" + "%23" = "*222*264%23". The '#' must be percent-encoded because in a tel:
     * URI a bare '#' starts a fragment and would be cut off the number.
     */
    public void dialActivation(){

        String ussdPrefix = "*222*264";
        String uri = Uri.encode("#");
        String ussdPostfix = ussdPrefix + uri;

        try {
            // ACTION_CALL needs CALL_PHONE, and without it startActivity throws SecurityException.
            // ActivityNotFoundException is thrown when nothing handles the intent. Both are caught
            // below.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            // Passes this action's own code, so a grant in onRequestPermissionsResult calls
            // dialActivation again.
            requestCallPermission(requestCodeActivate);

        }


    }

    /**
     * On API 23 and above, when CALL_PHONE is missing, shows an explanation dialog. Accept starts
     * the system permission request with the given code, and the result arrives in
     * onRequestPermissionsResult. Cancel only closes the dialog, so nothing is retried. Below API
     * 23 nothing is shown, and a failed call ends without feedback.
     */
    public void requestCallPermission(final int requestCode) {
        try {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= 23) { // Marshmallow
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getResources().getText(R.string.aceptar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PlanesAmigos.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            requestCode);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(getResources().getText(R.string.cancelar),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
                    // Back presses and taps outside the dialog cannot close it, so the user must
                    // pick Accept or Cancel.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    // The permission is held, so the call failed for another reason: no app could place it
                    Toast.makeText(this, R.string.llamada_no_iniciada, Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // Any failure while building or showing the dialog is only logged, and the action is
            // dropped.
            Log.e("Main", "ERROR en los permisos");
        }
    }

    public void dialPlanOne(){

        String ussdPrefix = "*133";
        String ussdMiddle = "*4";
        String ussdMiddle2 = "*1";
        String ussdMiddle3 = "*1";
        String uri = Uri.encode("#");
        // Joins the parts into "*133*4*1*1%23"; each dial method below differs only in the parts
        // it joins.
        String ussdPostfix = ussdPrefix + ussdMiddle + ussdMiddle2 + ussdMiddle3 + uri;

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            requestCallPermission(requestCodePlanOne);

        }


    }

    public void dialPlanTwo(){

        String ussdPrefix = "*133";
        String ussdMiddle = "*4";
        String ussdMiddle2 = "*1";
        String ussdMiddle3 = "*2";
        String uri = Uri.encode("#");
        // Gives "*133*4*1*2%23".
        String ussdPostfix = ussdPrefix + ussdMiddle + ussdMiddle2 + ussdMiddle3 + uri;

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            requestCallPermission(requestCodePlanTwo);

        }


    }

    /**
     * Needs no permission here; the add-friend screen collects the number and places its own call.
     */
    public void openAddFriend(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, PlanesAmigosAddFriend.class));
        startActivity(intent);
    }
    public void openRemoveFriend(){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this, PlanesAmigosRemoveFriend.class));
        startActivity(intent);
    }


    public void dialPlanThree(){

        String ussdPrefix = "*133";
        String ussdMiddle = "*4";
        String ussdMiddle2 = "*3";
        String ussdMiddle3 = "*1";
        String ussdMiddle4 = "*1";
        String uri = Uri.encode("#");
        // Gives "*133*4*3*1*1%23".
        String ussdPostfix = ussdPrefix + ussdMiddle + ussdMiddle2 + ussdMiddle3 + ussdMiddle4 + uri;

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            requestCallPermission(requestCodePlanThree);

        }


    }

    public void dialPlanFour(){

        String ussdPrefix = "*133";
        String ussdMiddle = "*4";
        String ussdMiddle2 = "*3";
        String uri = Uri.encode("#");
        // Gives "*133*4*3%23".
        String ussdPostfix = ussdPrefix + ussdMiddle + ussdMiddle2 + uri;

        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdPostfix));
            startActivity(intent);

        } catch (Exception ex) {

            requestCallPermission(requestCodePlanFour);

        }


    }


    public void onClick_slideMenu(View v) {
        ToolbarHelper.onClick_slideMenu(this, v, slidingMenu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolbarHelper.applyTheme(this);
        setContentView(R.layout.activity_planes_amigos);
        ToolbarHelper.setupToolbar(this);
        //Sets left Sliding Menu
        slidingMenu = ToolbarHelper.createSlideMenu(this);

        //Sets back arrow
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e){

        }

        //Sets main list
        recyclerView = (RecyclerView) findViewById(R.id.planes_amigos_list_recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        List<String> texts = Arrays.asList(getResources().getStringArray(R.array.planes_amigos_list_title_array));
        List<String> texts2 = Arrays.asList(getResources().getStringArray(R.array.planes_amigos_list_title_sub_array));

        // The two arrays supply the row texts in resource order, and that order must match the
        // cases in performAction.
        adapter = new MainAdapter(this, texts, texts2, 13);
        adapter.setOnItemClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The adapter position of the tapped row is the index that performAction switches
                // on.
                int item = recyclerView.getChildAdapterPosition(v);
                performAction(item);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.main_action_about:
                Intent intentA = new Intent();
                intentA.setComponent(new ComponentName(this, MainActionAbout.class));
                startActivity(intentA);
                break;
            case R.id.main_action_changes:
                Intent intentC = new Intent();
                intentC.setComponent(new ComponentName(this, MainChanges.class));
                startActivity(intentC);
                break;
            case R.id.main_action_config:
                Intent intentF = new Intent();
                intentF.setComponent(new ComponentName(this, Configuracion.class));
                startActivity(intentF);
                break;
            case R.id.main_action_info:
                Intent intentI = new Intent();
                intentI.setComponent(new ComponentName(this, MainActionInfo.class));
                // MainActionInfo receives 26 under "infomsg", while the Planes list sends 25.
                intentI.putExtra("infomsg", 26);
                startActivity(intentI);
                break;
            case R.id.main_action_policy:
                Intent intentP = new Intent();
                intentP.setComponent(new ComponentName(this, MainActionPolicy.class));
                startActivity(intentP);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty grantResults, which can happen when the request is interrupted, counts as a
        // denial. A denial shows the explanation dialog again, so the cycle ends only when the
        // user grants the permission or taps Cancel. Codes not listed here are ignored.
        switch (requestCode) {

            case requestCodeActivate: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is now held, so the same dial is rebuilt and sent without the
                    // user tapping the row again.
                    dialActivation();
                } else {
                    requestCallPermission(requestCodeActivate);
                }

            }
            break;

            case requestCodePlanOne: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPlanOne();
                } else {
                    requestCallPermission(requestCodePlanOne);
                }

            }
            break;

            case requestCodePlanTwo: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPlanTwo();
                } else {
                    requestCallPermission(requestCodePlanTwo);
                }

            } break;

            case requestCodePlanFour: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPlanFour();
                } else {
                    requestCallPermission(requestCodePlanFour);
                }

            } break;

            case requestCodePlanThree: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPlanThree();
                } else {
                    requestCallPermission(requestCodePlanThree);
                }

            } break;

        }

    }

    @Override
    protected void onResume() {
        // Looked up and set up on every resume before super.onResume(), with the same argument the
        // Planes list uses.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.planes_amigos_fab);
        FabHelper.setupFab(this,fab,-1);
        super.onResume();
    }
}
