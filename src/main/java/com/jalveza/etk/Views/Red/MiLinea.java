/*
 * Shows details of the phone's line and connections: operator name, number, country, IMEI, IMSI,
 * MCC/MNC and the current Wi-Fi and mobile-data IPv4 addresses. onCreate only finds the text
 * views; onResume fills them each time the screen comes back. When a read inside onResume's try
 * blocks throws, it opens an explanation dialog whose Accept button asks for READ_SMS or
 * READ_PHONE_STATE, and onRequestPermissionsResult then reruns onResume on a grant or shows the
 * explanation again on a denial. Tapping a value copies the displayed text to the clipboard, and
 * toolbar, sliding menu and floating button come from shared helpers.
 */
package com.jalveza.etk.Views.Red;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.R;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.wifi.region.WifiRegionLabels;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MiLinea extends AppCompatActivity {
	
	TextView operatorText;
	TextView numberText;	
	TextView countryText;
	TextView imeiText;
	TextView imsiText;
	TextView mccmncText;
	TextView wifiText;
	TextView dataText;

	// Códigos de solicitud de permisos
	private final int smsPermissionRequest = 70;
	/**
	 * Both codes are final and initialised with constants, which makes them constant variables
	 * usable as case labels in onRequestPermissionsResult; they must stay distinct so each result
	 * reaches its own branch.
	 */
	private final int phonePermissionRequest = 71;

	// The explanation dialog of each permission while it is shown, so a second one is not stacked on it
	AlertDialog smsPermissionDialog = null;
	AlertDialog phonePermissionDialog = null;

	/**
	 * Returns the dotted address when the active network is connected Wi-Fi, otherwise "0", which
	 * onResume treats as not connected. formatIpAddress reads the int low byte first, so
	 * 0x0100A8C0 becomes 192.168.0.1.
	 */
	public String getWifiIpAddress() { 
		// La dirección IP del dispositivo en Wi-Fi solo se da si está conectado a un punto de acceso
		// WLAN local

		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, and the method then falls
		// through to "0".
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
	 
				return Formatter.formatIpAddress(ipAddress);
			}
		}
			
        return "0";
    }

	/**
	 * Shows an explanation dialog before asking for READ_SMS. It does nothing below Android M,
	 * when the permission is already granted or while its explanation is still showing. The
	 * dialog is not cancelable, so only its two buttons close it, and Cancel closes it without
	 * asking.
	 */
	public void requestSmsPermission(int requestCode) {
		// The catch covers any failure while building or showing the dialog, logs a fixed message
		// and returns, so onResume carries on filling the other fields.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				String permission = Manifest.permission.READ_SMS;
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
						&& (smsPermissionDialog == null || !smsPermissionDialog.isShowing())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String[] PERMISSIONS = { android.Manifest.permission.READ_SMS };
							// The request code passed in is handed on here, so the result comes
							// back to the matching case in onRequestPermissionsResult.
							ActivityCompat.requestPermissions(MiLinea.this, PERMISSIONS, requestCode);
							dialog.dismiss();
						}
					})
					.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					AlertDialog dialogMsg = builder.create();
					dialogMsg.setMessage(getResources().getText(R.string.main_dialog_permissions));
					dialogMsg.setCancelable(false);
					dialogMsg.show();
					// Kept so later calls can check whether this dialog is still on screen.
					smsPermissionDialog = dialogMsg;
				}
			}
		} catch(Exception ex) {
			Log.e("Milinea", "ERROR en los permisos");
		}
	}

	public String getMobileIpAddress() {
		// Última dirección con punto (IPv4) que no sea de loopback
		String wantIPv4 = "0"; 
		
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {			
				try { 
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) { 
						final NetworkInterface intf = en.nextElement(); 
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) { 
							final InetAddress inetAddress = enumIpAddr.nextElement(); 
							if (!inetAddress.isLoopbackAddress()) {
								String hostAddress = inetAddress.getHostAddress().toString();
								if (hostAddress.contains("."))
									wantIPv4 = hostAddress;
							}
						} 
					} 
				} catch (SocketException ex) { }
			} else {
				wantIPv4 = "0";
			}
		}
		
        return wantIPv4; 
    }
	
	/**
	 * Same flow as requestSmsPermission for READ_PHONE_STATE, with its own dialog field so the two
	 * explanations are tracked separately.
	 */
	public void requestPhonePermission(int requestCode) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				String permission = Manifest.permission.READ_PHONE_STATE;
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
						&& (phonePermissionDialog == null || !phonePermissionDialog.isShowing())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							String[] PERMISSIONS = { android.Manifest.permission.READ_PHONE_STATE };
							ActivityCompat.requestPermissions(MiLinea.this, PERMISSIONS, requestCode);
							dialog.dismiss();
						}
					})
					.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					AlertDialog dialogMsg = builder.create();
					dialogMsg.setMessage(getResources().getText(R.string.main_dialog_permissions));
					dialogMsg.setCancelable(false);
					dialogMsg.show();
					phonePermissionDialog = dialogMsg;
				}
			}
		} catch(Exception ex) {
			Log.e("Milinea", "ERROR en los permisos");
		}
	}

	/**
	 * Each onClick_ copy handler copies whatever its text view currently shows, including the
	 * not-connected message when no address was found, and confirms with a short toast.
	 */
	public void onClick_datos(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", dataText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_datos), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_imei(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", imeiText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_imei), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_imsi(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", imsiText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_imsi), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_mccmnc(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", mccmncText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_mccmnc), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_numero(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", numberText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_numero), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_operador(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", operatorText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_operador), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	public void onClick_pais(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", countryText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_pais), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	private SlidingMenu slidingMenu;
	public void onClick_slideMenu(View v) {
		ToolbarHelper.onClick_slideMenu(this, v, slidingMenu );
	}

	public void onClick_wifi(View view) {
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
		ClipData clip = ClipData.newPlainText("simple text", wifiText.getText());
		Toast.makeText(this, getResources().getString(R.string.red_milinea_copiar_wifi), Toast.LENGTH_SHORT).show();
		clipboard.setPrimaryClip(clip);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToolbarHelper.applyTheme(this);
		setContentView(R.layout.activity_red_milinea);
		ToolbarHelper.setupToolbar(this);
		slidingMenu = ToolbarHelper.createSlideMenu( this );

		//Mostrar el botón 'Up' en la barra de titulo
		try {
			// getSupportActionBar returns null when no action bar is installed; the empty catch
			// lets the screen load without the Up button.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) { }

		operatorText = (TextView)findViewById(R.id.red_milinea_operador_textview);
		numberText = (TextView)findViewById(R.id.red_milinea_numero_textview);
		countryText = (TextView)findViewById(R.id.red_milinea_pais_textview);
		imeiText = (TextView)findViewById(R.id.red_milinea_imei_textview);
		imsiText = (TextView)findViewById(R.id.red_milinea_imsi_textview);
		mccmncText = (TextView)findViewById(R.id.red_milinea_mccmnc_textview);
		wifiText = (TextView)findViewById(R.id.red_milinea_wifi_textview);
		dataText = (TextView)findViewById(R.id.red_milinea_datos_textview);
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
				Intent intent = new Intent();
				ComponentName comp = new ComponentName(this, MainActionInfo.class);
				intent.setComponent(comp);
				// Attaches 2 as the infomsg extra, where Cobertura attaches 23.
				intent.putExtra("infomsg", 2);
				startActivity(intent);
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request codes other than these two are ignored. A grant calls onResume directly so the
		// protected values are read again at once; a denial shows the explanation dialog again,
		// where Cancel closes it without a new request. Only the first entry is checked, which
		// fits because each request asks for a single permission.
		switch (requestCode) {
			case smsPermissionRequest: {
				// The length check covers an interrupted request, for which Android delivers empty
				// result arrays.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay!
					onResume();
				} else {
					// permission denied, boo!
					requestSmsPermission(smsPermissionRequest);
				}
				return;
			}
			case phonePermissionRequest: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted, yay!
					onResume();
				} else {
					// permission denied, boo!
					requestPhonePermission(phonePermissionRequest);
				}
				return;
			}
		}
	}	
	
	@Override 
	protected void onResume() {
		super.onResume();
		FabHelper.setupFab(this, (FloatingActionButton)findViewById(R.id.red_milinea_fab), -1);
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name is read first, so if only getLine1Number throws the operator is
		// already shown and just the number stays unset; either failure opens the SMS explanation
		// instead of aborting onResume.
		try {
			operatorText.setText(tm.getNetworkOperatorName());
			numberText.setText(tm.getLine1Number());
		} catch(Exception ex) {
			requestSmsPermission(smsPermissionRequest);
		}

		// Country and MCC/MNC are read outside the try blocks, so they are set whatever happened
		// to the guarded reads; WifiRegionLabels turns the country ISO code into a label.
		countryText.setText(WifiRegionLabels.getRegionLabel(tm.getNetworkCountryIso(), this));
		try {
			// If getDeviceId throws, the IMSI is not read either and the phone-state explanation
			// is requested.
			imeiText.setText(tm.getDeviceId());
			imsiText.setText(tm.getSubscriberId());
		} catch(Exception ex) {
			requestPhonePermission(phonePermissionRequest);
		}
		mccmncText.setText(tm.getNetworkOperator());

		// "0" is the not-connected value shared by both address helpers; either field then shows
		// the red_milinea_ipnoconectado text instead of an address.
		String address = getWifiIpAddress();
		if (address.equals("0")) wifiText.setText(getResources().getString(R.string.red_milinea_ipnoconectado));
		else wifiText.setText(address);
		
		address = getMobileIpAddress();
		if (address.equals("0")) dataText.setText(getResources().getString(R.string.red_milinea_ipnoconectado));
		else dataText.setText(address);
	}
}
