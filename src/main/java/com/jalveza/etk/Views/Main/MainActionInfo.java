/*
 * Shows one help topic: it reads an integer from the launching intent's "infomsg" extra and fills
 * a title view and a body view from the matching pair of string resources. Setup follows the same
 * order as the other screens: theme, layout, toolbar and sliding menu, then the content. When
 * there are no extras, topic 0 is used. A number with no matching case leaves both views with
 * whatever text the layout inflated.
 */
package com.jalveza.etk.Views.Main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

public class MainActionInfo extends AppCompatActivity {
    /**
     * Set in onCreate and handed to ToolbarHelper on each menu click; null before onCreate runs.
     */
    private SlidingMenu slideMenu;

    /**
     * Topic selector, which stays 0 when the intent carries no usable extra, so the main help text
     * is the default.
     */
    private int infoType = 0;

    /**
     * Both views are bound in onCreate after setContentView, because findViewById before inflation
     * would return null.
     */
    private TextView bodyText;
    private TextView titleText;

    //region Menu Inferior
    public void onClick_slideMenu(View v) {
        // Same delegation as the other screens, passing the menu built in onCreate.
        ToolbarHelper.onClick_slideMenu(this, v, slideMenu);
    }
    //endregion

    //region Ciclo de vida
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Aplica el tema, el layout, la barra y el menu lateral
        ToolbarHelper.applyTheme(this);
        // The theme is applied before this inflation so the views use it, and the toolbar and menu
        // are set up after it because they need the inflated layout.
        setContentView(R.layout.activity_main_action_info);
        ToolbarHelper.setupToolbar(this);
        slideMenu = ToolbarHelper.createSlideMenu(this);

        // Lee del extra el tipo de mensaje a mostrar
        Bundle bundle = getIntent().getExtras();
        try {
            // bundle is null when the intent has no extras; the resulting NullPointerException is
            // caught and infoType keeps 0. If extras exist but lack the key, getInt also returns
            // 0. For example, an intent with infomsg 6 ends up showing the saldo title and text.
            infoType = bundle.getInt("infomsg");
        }catch (Exception ex){}

        // Obtiene las vistas de titulo y texto
        titleText = (TextView) findViewById(R.id.action_info_title);
        bodyText = (TextView) findViewById(R.id.action_info_text);
        // Each case sets the title from the resource ending in _title, then the body from the
        // resource with the same base name. getText keeps any styling in the resource, unlike
        // getString. A value such as -1 or 27 matches no case, so both views keep their inflated
        // text.
        switch (infoType){
            // Topic 0 is also the fallback for a missing extra.
            case 0:{
                titleText.setText(getResources().getText(R.string.action_info_main_title));
                bodyText.setText(getResources().getText(R.string.action_info_main));
                break;
            }

            case 1:{
                titleText.setText(getResources().getText(R.string.action_info_llamadas_title));
                bodyText.setText(getResources().getText(R.string.action_info_llamadas));
                break;
            }

            case 2:{
                titleText.setText(getResources().getText(R.string.action_info_milinea_title));
                bodyText.setText(getResources().getText(R.string.action_info_milinea));
                break;
            }

            case 3:{
                titleText.setText(getResources().getText(R.string.action_info_radiobasescercanas_title));
                bodyText.setText(getResources().getText(R.string.action_info_radiobasescercanas));
                break;
            }

            case 4:{
                titleText.setText(getResources().getText(R.string.action_info_radiobasesusadas_title));
                bodyText.setText(getResources().getText(R.string.action_info_radiobasesusadas));
                break;
            }
            case 5:{
                titleText.setText(getResources().getText(R.string.action_info_red_title));
                bodyText.setText(getResources().getText(R.string.action_info_red));
                break;
            }

            case 6:{
                titleText.setText(getResources().getText(R.string.action_info_saldo_title));
                bodyText.setText(getResources().getText(R.string.action_info_saldo));
                break;
            }

            // Topics 7 and 24 both use resources whose names start with saldoenviar.
            case 7:{
                titleText.setText(getResources().getText(R.string.action_info_saldoenviar_title));
                bodyText.setText(getResources().getText(R.string.action_info_saldoenviar));
                break;
            }

            case 8:{
                titleText.setText(getResources().getText(R.string.action_info_smsentumovil_title));
                bodyText.setText(getResources().getText(R.string.action_info_smsentumovil));
                break;
            }

            case 9:{
                titleText.setText(getResources().getText(R.string.action_info_sms_title));
                bodyText.setText(getResources().getText(R.string.action_info_sms));
                break;
            }

            case 10:{
                titleText.setText(getResources().getText(R.string.action_info_smstitulares_title));
                bodyText.setText(getResources().getText(R.string.action_info_smstitulares));
                break;
            }

            case 11:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi));
                break;
            }

            case 12:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_login_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_login));
                break;
            }

            case 13:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_loginonline_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_loginonline));
                break;
            }

            case 14:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_logininfo_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_logininfo));
                break;
            }

            case 15:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_nauta_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_nauta));
                break;
            }

            case 16:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_userinfo_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_userinfo));
                break;
            }

            case 18:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_passcorreo_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_passcorreo));
                break;
            }

            case 19:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_passcuenta_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_passcuenta));
                break;
            }

            case 20:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_recargar_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_recargar));
                break;
            }

            case 21:{
                titleText.setText(getResources().getText(R.string.action_info_wifi_portal_transferir_title));
                bodyText.setText(getResources().getText(R.string.action_info_wifi_portal_transferir));
                break;
            }

            case 22:{
                titleText.setText(getResources().getText(R.string.action_info_agregados_title));
                bodyText.setText(getResources().getText(R.string.action_info_agregados));
                break;
            }

            case 23:{
                titleText.setText(getResources().getText(R.string.action_info_covertura_title));
                bodyText.setText(getResources().getText(R.string.action_info_covertura));
                break;
            }

            case 24:{
                titleText.setText(getResources().getText(R.string.action_info_saldoenviarcontrasena_title));
                bodyText.setText(getResources().getText(R.string.action_info_saldoenviarcontrasena));
                break;
            }

            case 25:{
                titleText.setText(getResources().getText(R.string.action_info_planes_title));
                bodyText.setText(getResources().getText(R.string.action_info_planes));
                break;
            }

            // Highest topic number handled here; callers must pass one of the listed values to
            // replace the layout's text.
            case 26:{
                titleText.setText(getResources().getText(R.string.action_info_planes_amigos_title));
                bodyText.setText(getResources().getText(R.string.action_info_planes_amigos));
                break;
            }
        }
    }
    //endregion
}
