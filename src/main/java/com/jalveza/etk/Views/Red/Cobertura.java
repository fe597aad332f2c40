/*
 * Settings screen for the coverage alert. onCreate loads the stored alert, vibrate and sound flags
 * from AppConfiguracionTool into three checkboxes, and each checkbox click writes its new state
 * straight back. The alert flag gates the rest: setControlsEnabled greys out and disables the
 * vibrate and sound boxes, the four labels and the two option rows while the alert is off. The
 * timeout and repeat choices are edited through single-choice dialogs that store the picked list
 * index. The toolbar, sliding menu and floating button come from shared helpers, and the options
 * menu opens the common info, settings, changes, policy and about screens.
 */
package com.jalveza.etk.Views.Red;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;

public class Cobertura extends AppCompatActivity {

	/**
	 * The alert checkbox is never disabled by setControlsEnabled, so it stays available to switch
	 * the other controls back on.
	 */
	AppCompatCheckBox alertCheckBox;
	AppCompatCheckBox vibrateCheckBox;
	AppCompatCheckBox sonarCheckBox;
	/**
	 * Rows for the timeout and repeat options; setControlsEnabled only toggles whether they are
	 * clickable.
	 */
	LinearLayout timeoutLayout;
	LinearLayout repeatLayout;

	/**
	 * Labels found by generic layout ids; setControlsEnabled recolours all four together with the
	 * checkboxes.
	 */
	TextView label1;
	TextView label2;
	TextView label3;
	TextView label4;
	
	/**
	 * Must run after onCreate has assigned the checkbox fields, since it dereferences them; each
	 * listener only forwards to the matching handler method.
	 */
	public void setupListeners() {
		alertCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { onCheckboxAlertClicked(view); }
		});
		vibrateCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { onCheckboxVibrarClicked(view); }
		});
		sonarCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { onCheckboxSonarClicked(view); }
		});
	}

	/**
	 * Resolves the theme's colorPrimary on every call, so enabled controls follow the active
	 * theme; passing true resolves references so typedValue.data holds the colour itself. Enabled
	 * controls get that colour for text and checkbox tint, disabled ones get R.color.textDisable.
	 * Only the enabled state and colours change: the vibrate and sound checked states and their
	 * stored values are left alone, so turning the alert back on shows them as they were.
	 */
	@SuppressLint("RestrictedApi")
	public void setControlsEnabled(boolean value) {
		TypedValue typedValue = new TypedValue();
		this.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
		int color = typedValue.data;
		if(value) {
			// Habilitar controles
			timeoutLayout.setClickable(true);
			repeatLayout.setClickable(true);

			label1.setTextColor(color);
			label2.setTextColor(color);
			label3.setTextColor(color);
			label4.setTextColor(color);

			vibrateCheckBox.setEnabled(true);
			vibrateCheckBox.setTextColor(color);
			vibrateCheckBox.setSupportButtonTintList(ColorStateList.valueOf(color));

			sonarCheckBox.setEnabled(true);
			sonarCheckBox.setTextColor(color);
			sonarCheckBox.setSupportButtonTintList(ColorStateList.valueOf(color));
		} else {
			// Deshabilitar controles
			timeoutLayout.setClickable(false);
			repeatLayout.setClickable(false);

			label1.setTextColor(getResources().getColor(R.color.textDisable));
			label2.setTextColor(getResources().getColor(R.color.textDisable));
			label3.setTextColor(getResources().getColor(R.color.textDisable));
			label4.setTextColor(getResources().getColor(R.color.textDisable));

			vibrateCheckBox.setEnabled(false);
			vibrateCheckBox.setTextColor(getResources().getColor(R.color.textDisable));
			vibrateCheckBox.setSupportButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.textDisable)));

			sonarCheckBox.setEnabled(false);
			sonarCheckBox.setTextColor(getResources().getColor(R.color.textDisable));
			sonarCheckBox.setSupportButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.textDisable)));

		}
	}

	/**
	 * The click listener runs after the checkbox has toggled, so isChecked already gives the new
	 * state; it is stored and then drives the dependent controls, e.g. unticking stores false and
	 * greys out vibrate, sound and both option rows.
	 */
	public void onCheckboxAlertClicked(View view) {
		if (alertCheckBox.isChecked())
			AppConfiguracionTool.setIsCoberturaAlertShow(this, true);
		else
			AppConfiguracionTool.setIsCoberturaAlertShow(this, false);

		setControlsEnabled(alertCheckBox.isChecked());
	}

	/**
	 * Stores only the sound flag; unlike the alert handler it changes no other control.
	 */
	public void onCheckboxSonarClicked(View view) {
		if (sonarCheckBox.isChecked())
			AppConfiguracionTool.setIsCoberturaSonar(this, true);
		else
			AppConfiguracionTool.setIsCoberturaSonar(this, false);
	}
	
	public void onCheckboxVibrarClicked(View view) {
		if (vibrateCheckBox.isChecked())
			AppConfiguracionTool.setIsCoberturaVibrar(this, true);
		else
			AppConfiguracionTool.setIsCoberturaVibrar(this, false);
	}
	
	/**
	 * Opens a list preselected at the stored repeat index; tapping an entry stores its position in
	 * R.array.red_cobertura_repetir_list_array, e.g. the third entry stores 2, and closes the
	 * dialog at once, with no confirm button.
	 */
	public void onClickCreateDialogAlertRepeat(View view) {
		int iPosition = AppConfiguracionTool.getCoberturaAlarmRepeat(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);
		builder.setTitle(R.string.red_cobertura_select_repeatnotificacion)
			   .setSingleChoiceItems(R.array.red_cobertura_repetir_list_array, iPosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppConfiguracionTool.setCoberturaAlarmRepeat(Cobertura.this, which);
						
						dialog.dismiss();
					}
				});
		
		AlertDialog dialog = builder.create();
        dialog.show();		
	}
	
	/**
	 * Same flow as the repeat dialog, for the timeout setting and its own list array.
	 */
	public void onClickCreateDialogTiempoEspera(View view) {		
		int iPosition = AppConfiguracionTool.getCoberturaAlarmTime(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);

		builder.setTitle(R.string.red_cobertura_select_tiempoespera)
			   .setSingleChoiceItems(R.array.red_cobertura_tiempoespera_list_array, iPosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppConfiguracionTool.setCoberturaAlarmTime(Cobertura.this, which);
						
						dialog.dismiss();
					}
				});
		
		AlertDialog dialog = builder.create();
        dialog.show();		
	}

	private SlidingMenu slidingMenu;
	public void onClick_slideMenu(View v) {
		ToolbarHelper.onClick_slideMenu(this, v, slidingMenu );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolbarHelper.applyTheme(this);
		setContentView(R.layout.activity_red_cobertura);
		ToolbarHelper.setupToolbar(this);
		slidingMenu = ToolbarHelper.createSlideMenu( this );

		//Mostrar el botón 'Up' en la barra de titulo
		try {
			// getSupportActionBar returns null when no action bar is installed; the empty catch
			// lets the screen load without the Up button.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) {}

		alertCheckBox = (AppCompatCheckBox)findViewById(R.id.red_cobertura_alerta_checkbox);
		vibrateCheckBox = (AppCompatCheckBox)findViewById(R.id.red_cobertura_vibrar_checkbox);
		sonarCheckBox = (AppCompatCheckBox)findViewById(R.id.red_cobertura_sonar_checkbox);
		timeoutLayout = (LinearLayout)findViewById(R.id.red_cobertura_tiempodeespera_layout);
		repeatLayout = (LinearLayout)findViewById(R.id.red_cobertura_repeatnotificacion_layout);
		setupListeners();

		// The labels must be found before setControlsEnabled below, which recolours them.
		label1 = (TextView)findViewById(R.id.textView1);
		label2 = (TextView)findViewById(R.id.textView2);
		label3 = (TextView)findViewById(R.id.textView3);
		label4 = (TextView)findViewById(R.id.textView4);

		boolean alertEnabled = AppConfiguracionTool.getIsCoberturaAlertShow(this);

		// setChecked does not fire the OnClickListener set above, so loading the stored values
		// writes nothing back.
		if (alertEnabled)
			alertCheckBox.setChecked(true);
		else
			alertCheckBox.setChecked(false);

		setControlsEnabled(alertEnabled);

		if (AppConfiguracionTool.getIsCoberturaVibrar(this))
			vibrateCheckBox.setChecked(true);
		else
			vibrateCheckBox.setChecked(false);

		if (AppConfiguracionTool.getIsCoberturaSonar(this))
			sonarCheckBox.setChecked(true);
		else
			sonarCheckBox.setChecked(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.main_action_info:
				Intent intentinfo = new Intent();
				ComponentName compinfo = new ComponentName(this, MainActionInfo.class);
				intentinfo.setComponent(compinfo);
				// Attaches 23 as the infomsg extra; MiLinea's info item attaches 2 instead.
				intentinfo.putExtra("infomsg", 23);
				startActivity(intentinfo);
				break;

			case R.id.main_action_config:
				Intent intentconfig = new Intent();
				ComponentName compconfig = new ComponentName(this, Configuracion.class);
				intentconfig.setComponent(compconfig);
				startActivity(intentconfig);
				break;

			case R.id.main_action_changes:
				Intent intentchanges = new Intent();
				ComponentName compchanges = new ComponentName(this, MainChanges.class);
				intentchanges.setComponent(compchanges);
				startActivity(intentchanges);
				break;
			
			case R.id.main_action_policy:
				Intent intentpolicy = new Intent();
				ComponentName comppolicy = new ComponentName(this, MainActionPolicy.class);
				intentpolicy.setComponent(comppolicy);
				startActivity(intentpolicy);
				break;
				
			case R.id.main_action_about:
				Intent intentabout = new Intent();
				ComponentName compabout = new ComponentName(this, MainActionAbout.class);
				intentabout.setComponent(compabout);
				startActivity(intentabout);
				break;

			default:
		}

		// Every case, including those that started an activity, still reaches the superclass call,
		// whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		FabHelper.setupFab(this, (FloatingActionButton)findViewById(R.id.red_cobertura_fab), -1);
		super.onResume();
	}
}
