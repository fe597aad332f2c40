/*
 * Shows the account data of one stored portal session, read from the local database, and runs the
 * portal actions on it. onCreate picks the account row, fills the views, may offer to remember the
 * login, then registers a close receiver and starts BalancePollTask, which runs until onDestroy
 * cancels it. Button handlers either start an AsyncTask (refresh, logout, reconnect, details) or
 * open a child screen, setting needsRefresh or needsReload so onResume re-reads data on return.
 * All tasks share the portalAccount field and the single progressDialog field: each onPreExecute
 * replaces the dialog and each completion dismisses the current one. A close broadcast, sent when
 * polling reports 1, reaches the receiver, which asks the user to leave.
 */
package com.jalveza.etk.Views.Wifi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.Loginuser;
import com.jalveza.etk.Dao.LoginuserDao;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.Dao.Wifiportalonlinedb;
import com.jalveza.etk.Dao.WifiportalonlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Views.Main.Configuracion.Configuracion;
import com.jalveza.etk.Views.Main.MainActionAbout;
import com.jalveza.etk.Views.Main.MainActionInfo;
import com.jalveza.etk.Views.Main.MainActionPolicy;
import com.jalveza.etk.Views.Main.MainChanges;
import com.jalveza.etk.wifi.region.Base64Util;
import com.jalveza.etk.core.model.ConfigArrays;
import com.jalveza.etk.portal.LoginStore;
import com.jalveza.etk.portal.NautaPortal;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.Servicios.Arranque.FabHelper;
import com.jalveza.etk.Servicios.Arranque.ToolbarHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import org.jsoup.Connection;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class WifiPortalUserInfo extends AppCompatActivity {

	TextView internetText;

	TextView emailText;

	/**
	 * The balance, time and two expiry views are the only ones the refresh and poll tasks rewrite;
	 * the other account views keep the values set in onCreate.
	 */
	TextView balanceText;

	TextView timeText;

	TextView balanceExpiryText;

	TextView accountExpiryText;

	/**
	 * Holds the ADSL rows below; it is set to GONE when the account has no ADSL flag, and its text
	 * views are then left unfilled.
	 */
	LinearLayout adslLayout;

	TextView adslActivationDateText;

	TextView adslExpiryDateText;

	TextView adslLinkIdText;

	TextView adslLinkStateText;

	TextView adslDownSpeedText;

	TextView adslUpSpeedText;

	TextView adslPhoneText;

	TextView adslBlockDateText;

	TextView adslMonthlyFeeText;

	TextView adslFeeFundText;

	TextView adslBonusText;

	/**
	 * DAO for the stored portal account rows; logout deletes every row in it, not only the shown
	 * one.
	 */
	WifiportalonlinedbDao portalDao = null;

	/**
	 * Set in onCreate and possibly replaced in onResume; when a lookup leaves it null the activity
	 * finishes.
	 */
	Wifiportalonlinedb portalAccount = null;

	WifionlinedbDao onlineDao = null;

	LoginuserDao loginUserDao = null;

	/**
	 * The "user" extra from the launching intent; null makes the lookups take the only stored row
	 * instead of matching by user.
	 */
	String requestedUser = null;

	/**
	 * Registered in onCreate only after an account is found, and unregistered in onDestroy under
	 * the same condition.
	 */
	CloseReceiver closeReceiver = new CloseReceiver();

	/**
	 * Each show method assigns a new dialog here, and the tasks dismiss whatever it holds when
	 * they finish.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Runs for the life of the screen; a non-null value also marks that onCreate got past the
	 * account check, which onDestroy relies on.
	 */
	BalancePollTask balanceTask;

	/**
	 * Set when the recharge or transfer screen is opened; onResume then runs RefreshTask once and
	 * clears it.
	 */
	boolean needsRefresh = false;

	/**
	 * Set when the account password screen is opened; onResume then re-reads the account row and
	 * finishes if it is gone.
	 */
	boolean needsReload = false;

	private SlidingMenu slidingMenu;

	/**
	 * Progress and error codes share one int space: they pass through publishProgress in LoginTask
	 * and into showProgressDialog and showErrorDialog, so each value must stay distinct.
	 */
	private final int MSG_CLOSING = 1;

	private final int MSG_UPDATING = 2;

	private final int MSG_LOADING = 3;

	private final int MSG_CONNECTING = 4;

	private final int MSG_CONNECTED = 5;

	private final int MSG_NO_NETWORK = 6;

	private final int ERROR_NETWORK = 8;

	private final int ERROR_CREDENTIALS = 9;

	private final int ERROR_PORTAL = 10;

	private final int ERROR_SAVE = 11;

	/**
	 * Encodes the password with Base64Util before the dialog is built, so the Loginuser holds the
	 * encoded form; the dialog cannot be cancelled, leaving only save or cancel.
	 */
	private void showSaveLoginDialog(final String user, String password) {
		final Loginuser loginuser = new Loginuser();
		loginuser.setUser(user);
		loginuser.setPassword(Base64Util.encodeBase64(password));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wifi_dialogrecordarusuario_title).setMessage(R.string.wifi_dialogrecordarusuario_text).setPositiveButton(getResources().getText(R.string.wifi_dialogrecordarusuario_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				 // Only the positive button persists the login; the negative one just dismisses.
				 LoginStore.saveLoginUser(((ApplicationETK) getApplication()).getDaoSession().getLoginuserDao(), loginuser);
			}
		}).setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					dialogInterface.dismiss();
					return;
				} catch (Exception e) {
					return;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Each click creates a new task because an AsyncTask instance can execute only once.
	 */
	public void OnClick_Actualizar(View view) {
		new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public void OnClick_Cerrar(View view) {
		new LogoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	public void OnClick_Conectar(View view) {
		// LoginTask receives the stored user and password of the shown account as credentials[0]
		// and credentials[1].
		String[] credentials = new String[] { portalAccount.getUsuario(), portalAccount.getPassword() };
		new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, credentials);
	}

	public void OnClick_Detalles(View view) {
		new DetailsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Unlike the recharge and transfer screens, this one sets no flag, so nothing is refreshed or
	 * reloaded on return.
	 */
	public void OnClick_PassCorreo(View view) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WifiPortalUserPassCorreo.class));
		intent.putExtra("user", portalAccount.getUsuario());
		startActivity(intent);
	}

	public void OnClick_PassCuenta(View view) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WifiPortalUserPassCuenta.class));
		intent.putExtra("user", portalAccount.getUsuario());
		startActivity(intent);
		// The flag is set before this screen resumes again, so onResume sees it when the user
		// comes back.
		needsReload = true;
	}

	public void OnClick_Recargar(View view) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WifiPortalUserRecargar.class));
		intent.putExtra("user", portalAccount.getUsuario());
		startActivity(intent);
		needsRefresh = true;
	}

	public void OnClick_Transferir(View view) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(this, WifiPortalUserTranferir.class));
		intent.putExtra("user", portalAccount.getUsuario());
		startActivity(intent);
		needsRefresh = true;
	}

	/**
	 * Used only by LoginTask; its message is changed later, once the login page has been fetched.
	 */
	public void showConnectingDialog() {
		progressDialog = new ProgressDialog(this, 0);
		progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando1));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Replaces the shared dialog; only the closing message blocks cancelling, and an unknown type
	 * shows a dialog without a message.
	 */
	public void showProgressDialog(int type) {

			progressDialog = new ProgressDialog(this, 0);
			switch (type) {
				default:
					break;
				case MSG_CLOSING:
					progressDialog.setMessage(getResources().getString(R.string.wifi_portal_userinfo_dialog_cerrar));
					progressDialog.setCancelable(false);
					break;
				case MSG_UPDATING:
					progressDialog.setMessage(getResources().getString(R.string.wifi_portal_userinfo_dialog_actualizar));
					break;
				case MSG_LOADING:
					progressDialog.setMessage(getResources().getString(R.string.cargando));
					break;
			}
		progressDialog.show();
		}

	/**
	 * Reached from CloseReceiver; the only button finishes the activity, while the dialog itself
	 * stays cancellable.
	 */
	public void showCloseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_title).setMessage(R.string.wifi_portal_userinfo_dialog_cerrar_userinfo_mensaje).setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				finish();
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Starts from the generic error text and replaces it per code; any other code, such as the -1
	 * sent for no network while a network is available, keeps the generic text.
	 */
	public void showErrorDialog(int error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wifi_loginnauta_dialogoError_title).setMessage(R.string.wifi_loginnauta_dialogoError_error0).setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		 switch (error) {
			default:
				break;
			case ERROR_NETWORK:
				builder.setMessage(R.string.wifi_loginnauta_dialogoError_error1);
				break;
			case ERROR_CREDENTIALS:
				builder.setMessage(R.string.wifi_loginnauta_dialogoError_error2);
				break;
			case ERROR_PORTAL:
				builder.setMessage(R.string.wifi_loginnauta_dialogoError_error3);
				break;
			case ERROR_SAVE:
				builder.setMessage(R.string.wifi_loginnauta_dialogoError_error4);
				break;
		}
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void showDetailsErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.wifi_loginnauta_dialogoError_title).setMessage(R.string.wifi_portal_login_dialogoError_error0).setPositiveButton(getResources().getText(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Action and category must match the filter registered in onCreate; every registered instance
	 * receives it, including this one.
	 */
	public void sendCloseBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.jalveza.wifi.portal.userinfo.close");
		intent.addCategory("android.intent.category.DEFAULT");
		sendBroadcast(intent);
	}

	public void onClick_slideMenu(View view) {
		ToolbarHelper.onClick_slideMenu(this, view, slidingMenu);
	}

	/**
	 * Order matters: views are found before account fields are written, and the receiver and poll
	 * task are created only after an account is found, because onDestroy uses balanceTask to
	 * decide whether to unregister.
	 */
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ToolbarHelper.applyTheme(this);
		setContentView(R.layout.activity_wifi_portal_userinfo);
		ToolbarHelper.setupToolbar(this);
		slidingMenu = ToolbarHelper.createSlideMenu(this);


		// An exception here is ignored, leaving the screen without an up arrow.
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
		}

		internetText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_internet_textview);
		emailText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_correo_textview);
		balanceText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_saldo_textview);
		timeText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_tiempo_textview);
		balanceExpiryText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_expira_saldo_textview);
		accountExpiryText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta__expira_cuenta_textview);
		adslLayout = (LinearLayout) findViewById(R.id.wifi_portal_userinfo_micuenta_layout_adsl);
		adslActivationDateText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_fechactivacion);
		adslExpiryDateText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_fechaexpiracion);
		adslLinkIdText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_identificadordelenlace);
		adslLinkStateText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_estadoenlace);
		adslDownSpeedText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_velocidadbajada);
		adslUpSpeedText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_velocidadsubida);
		adslPhoneText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_telefono);
		adslBlockDateText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_fechabloqueo);
		adslMonthlyFeeText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_cuotamensual);
		adslFeeFundText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_fondocuota);
		adslBonusText = (TextView) findViewById(R.id.wifi_portal_userinfo_micuenta_adsl_bono);
		portalDao = ((ApplicationETK) getApplication()).getDaoSession().getWifiportalonlinedbDao();
		Bundle extras = getIntent().getExtras();
		// Without extras, getString throws and the exception is swallowed, leaving requestedUser
		// null.
		try {
			requestedUser = extras.getString("user");
		} catch (Exception e) {
		}
		if (requestedUser != null) {
			try {
				// Matches the user exactly as passed; a query that throws leaves portalAccount
				// null.
				portalAccount = portalDao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq(requestedUser)).unique();
			} catch (Exception e) {
			}
		} else {
			try {
				// Without a user the table is expected to give one row; no row or a query that
				// throws both leave portalAccount null and close the screen.
				portalAccount = portalDao.queryBuilder().unique();
			} catch (Exception e) {
			}
		}
		// Returning here skips registering the receiver and starting the poll task.
		if (portalAccount == null) {
			finish();
			return;
		}
		onlineDao = ((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao();
		loginUserDao = ((ApplicationETK) getApplication()).getDaoSession().getLoginuserDao();

		internetText.setText(portalAccount.getUsuario());
		emailText.setText(portalAccount.getCorreo());
		balanceText.setText(portalAccount.getSaldo());
		timeText.setText(portalAccount.getTiempo());
		balanceExpiryText.setText(portalAccount.getExpiraSaldo());
		accountExpiryText.setText(portalAccount.getExpiraCuenta());
		// The ADSL section is shown and filled only when the flag is set; otherwise it is removed
		// from the layout.
		boolean hasAdsl = portalAccount.getAdsl();
		if (hasAdsl) {
			adslLayout.setVisibility(View.VISIBLE);

			adslActivationDateText.setText(portalAccount.getAdslFechActivacion());
			adslExpiryDateText.setText(portalAccount.getAdslFechaExpiracion());

			adslLinkIdText.setText(portalAccount.getAdslIdentificadorEnlace());
			adslLinkStateText.setText(portalAccount.getAdslEstadoEnlace());
			adslDownSpeedText.setText(portalAccount.getAdslVelocidadBajada());
			adslUpSpeedText.setText(portalAccount.getAdslVelocidadSubida());

			adslPhoneText.setText(portalAccount.getAdslTelefono());
			adslBlockDateText.setText(portalAccount.getAdslFechaBloqueo());

			adslMonthlyFeeText.setText(portalAccount.getAdslCuotaMensual());
			adslFeeFundText.setText(portalAccount.getAdslFondoCuota());

			adslBonusText.setText(portalAccount.getAdslBono());
		} else {
			adslLayout.setVisibility(View.GONE);
		}
		// The remember offer comes from the launching intent: recordar true plus both user and
		// pass extras, as LoginTask puts them when the user has no saved login.
		boolean recordar = false;
		try {
			recordar = extras.getBoolean("recordar");
		} catch (Exception e) {
		}

		if (recordar) {
			String user = null;
			String pass = null;
			try {
				user = extras.getString("user");
				pass = extras.getString("pass");
				if ((user != null) && (pass != null)) {
					showSaveLoginDialog(user, pass);
				}
			} catch (Exception e) {
			}
		}
		// Registered after every early return, so onDestroy unregisters only what was registered.
		IntentFilter filter = new IntentFilter("com.jalveza.wifi.portal.userinfo.close");
		filter.addCategory("android.intent.category.DEFAULT");
		registerReceiver(closeReceiver, filter);
		// Plain execute() uses the serial executor; since this task loops until cancelled, the
		// other tasks use THREAD_POOL_EXECUTOR so they are not queued behind it.
		balanceTask = new BalancePollTask();
		balanceTask.execute(new Void[0]);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	public void onDestroy() {
		// The receiver and the poll task only exist when onCreate found an account
		if (balanceTask != null) {
			unregisterReceiver(closeReceiver);
			balanceTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Each case only starts a screen; the returned value is always the superclass's.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			default:
				break;
			case R.id.main_action_about:
				Intent aboutIntent = new Intent();
				aboutIntent.setComponent(new ComponentName(this, MainActionAbout.class));
				startActivity(aboutIntent);
				break;
			case R.id.main_action_changes:
				Intent changesIntent = new Intent();
				changesIntent.setComponent(new ComponentName(this, MainChanges.class));
				startActivity(changesIntent);
				break;
			case R.id.main_action_config:
				Intent configIntent = new Intent();
				configIntent.setComponent(new ComponentName(this, Configuracion.class));
				startActivity(configIntent);
				break;
			case R.id.main_action_info:
				Intent infoIntent = new Intent();
				infoIntent.setComponent(new ComponentName(this, MainActionInfo.class));
				infoIntent.putExtra("infomsg", 16);
				startActivity(infoIntent);
				break;
			case R.id.main_action_policy:
				Intent policyIntent = new Intent();
				policyIntent.setComponent(new ComponentName(this, MainActionPolicy.class));
				startActivity(policyIntent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets up the floating button on every resume, then acts on the flags left by child screens;
	 * both flags are cleared even when a reload finishes the activity.
	 */
	protected void onResume() {
		FabHelper.setupFab(WifiPortalUserInfo.this, (FloatingActionButton) findViewById(R.id.wifi_portal_userinfo_fab), -1);
		if (needsRefresh) {
			// Runs after returning from recharge or transfer to pick up a changed balance.
			new RefreshTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		if (needsReload) {
			// Same lookup as onCreate, but a query that throws keeps the previous account in
			// place, while a query that returns null closes the screen.
			if (requestedUser != null) {
				try {
					portalAccount = portalDao.queryBuilder().where(WifiportalonlinedbDao.Properties.Usuario.eq(requestedUser)).unique();
				} catch (Exception e) {
				}
			} else {
				try {
					portalAccount = portalDao.queryBuilder().unique();
				} catch (Exception e) {
				}
			}
			if (portalAccount == null) {
				finish();
			}
		}
		needsRefresh = false;
		needsReload = false;
		super.onResume();
	}

	/**
	 * Runs on the main thread, so it can show the dialog directly.
	 */
	public class CloseReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			showCloseDialog();
		}
	}

	/**
	 * Fetches fresh account data off the main thread and writes it back only when the balance
	 * changed.
	 */
	private class RefreshTask extends AsyncTask {

		protected Wifiportalonlinedb refreshAccount(Void... params) {
			return NautaPortal.fetchUserInfo(portalAccount);
		}

		protected void updateAccount(Wifiportalonlinedb updated) {
			// Only a different balance text triggers the write of all four fields; the comparison
			// ignores case, so stored "abc" and fetched "ABC" count as equal and nothing is saved.
			if ((updated != null) && (!portalAccount.getSaldo().equalsIgnoreCase(updated.getSaldo()))) {
				portalAccount.setExpiraCuenta(updated.getExpiraCuenta());
				portalAccount.setExpiraSaldo(updated.getExpiraSaldo());
				portalAccount.setSaldo(updated.getSaldo());
				portalAccount.setTiempo(updated.getTiempo());
				// Persists before updating the views, so the database and the screen hold the same
				// four values.
				portalDao.update(portalAccount);
				accountExpiryText.setText(portalAccount.getExpiraCuenta());
				balanceExpiryText.setText(portalAccount.getExpiraSaldo());
				balanceText.setText(portalAccount.getSaldo());
				timeText.setText(portalAccount.getTiempo());
			}
			// Dismisses the dialog from onPreExecute whether or not anything changed; any
			// exception from dismiss is ignored.
			try {
				progressDialog.dismiss();
				return;
			} catch (Exception e) {
			}
		}

		/**
		 * Raw AsyncTask: params and result are Object, so each task casts to the types its helpers
		 * expect.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			return refreshAccount((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			updateAccount((Wifiportalonlinedb) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MSG_UPDATING);
		}
	}

	private class BalancePollTask extends AsyncTask {
		// Checks the session every 14 seconds; after four checks returning 0 or -1 the account data is reloaded
		protected Integer pollBalance(Void... params) {
			// i counts checks that returned 0 or -1; a result of 1 ends the task at once with 1,
			// and any other value neither counts nor ends it.
			int i = 0;
			do {
				switch (NautaPortal.hasMessages(portalAccount)) {
					default:
						break;
					case 0:
						++i;
						break;
					case 1:
						return 1;
					case -1:
						++i;
						break;
				}
				// The fetch happens on the fourth counted check, about 42 seconds after start
				// since each check but the first follows a 14-second sleep; i resets only after a
				// successful fetch, so after a failed one every following check fetches again.
				if (i >= 4) {
					Wifiportalonlinedb updated = NautaPortal.fetchUserInfo(portalAccount);
					if (updated != null) {
						publishProgress(new Wifiportalonlinedb[] { updated });
						i = 0;
					}
				}
				try {
					// cancel(true) interrupts this sleep; the exception is printed and the loop
					// condition then sees isCancelled and ends.
					Thread.sleep(14000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!isCancelled());
			// Reached only after cancellation; AsyncTask then calls onCancelled instead of
			// onPostExecute, so this value is not handled.
			return -1;
		}

		/**
		 * Only 1 leads to the close broadcast, which reaches CloseReceiver and its dialog.
		 */
		protected void handlePollResult(Integer result) {
			switch (result) {
				default:
					break;
				case 1:
					sendCloseBroadcast();
					break;
			}
		}

		/**
		 * Runs on the main thread through publishProgress, so it may touch the views; uses the
		 * same balance-change rule as RefreshTask.
		 */
		protected void applyBalanceUpdate(Wifiportalonlinedb... updates) {
			if (!portalAccount.getSaldo().equalsIgnoreCase(updates[0].getSaldo())) {
				portalAccount.setExpiraCuenta(updates[0].getExpiraCuenta());
				portalAccount.setExpiraSaldo(updates[0].getExpiraSaldo());
				portalAccount.setSaldo(updates[0].getSaldo());
				portalAccount.setTiempo(updates[0].getTiempo());
				portalDao.update(portalAccount);
				accountExpiryText.setText(portalAccount.getExpiraCuenta());
				balanceExpiryText.setText(portalAccount.getExpiraSaldo());
				balanceText.setText(portalAccount.getSaldo());
				timeText.setText(portalAccount.getTiempo());
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return pollBalance((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handlePollResult((Integer)result);
		}

		protected void onProgressUpdate(Object[] values) {
			applyBalanceUpdate( (Wifiportalonlinedb[])values);
		}
	}

	/**
	 * Fetches the data for the details screen and opens it from the background thread; 0 means the
	 * portal gave nothing back.
	 */
	private class DetailsTask extends AsyncTask {
		protected Integer loadDetails(Void[] params) {
			Integer result=0;
			// A null result leaves result at 0, which later shows the details error dialog.
			ConfigArrays mesesArray = NautaPortal.fetchServiceDetailForm(portalAccount);
			if (mesesArray != null) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(WifiPortalUserInfo.this,WifiPortalUserDetalles.class));
				intent.putExtra("meses",mesesArray);
				startActivity(intent);
				result = 1;
			}
			return result;
		}

		protected void showDetailsResult(Integer result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}

			// Success needs no action here because loadDetails already started the screen.
			switch (result) {
				default:
					break;
				case 0:
					showDetailsErrorDialog();
					break;
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadDetails((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showDetailsResult((Integer) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MSG_LOADING);
		}
	}

	private class LogoutTask extends AsyncTask {

		protected Integer logout(Void... params) {
			// 0 means the portal confirmed the logout; 1 covers a null account or a failed logout.
			if ((portalAccount != null) && (NautaPortal.logout(portalAccount))) {
				return 0;
			}
			return 1;
		}

		protected void onLogoutResult(Integer result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}

			// Both results clear every stored portal row and finish, so the local session is
			// dropped whatever the portal answered.
			switch (result) {
				default:
					break;
				case 0:
					portalDao.deleteAll();
					finish();
					break;
				case 1:
					portalDao.deleteAll();
					finish();
					break;
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return logout((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLogoutResult((Integer)result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(MSG_CLOSING);
		}
	}

	/**
	 * Reconnects with stored credentials: fetch the login page, post the credentials, parse the
	 * reply, pull the session from its script, store it and open the online screen, reporting each
	 * stage through publishProgress codes.
	 */
	private class LoginTask extends AsyncTask {

		protected Void login(String... credentials) {
			// A null page means the portal could not be reached, reported as MSG_NO_NETWORK.
			Connection.Response loginPageResponse = PortalTool.fetchLoginPage();
			if (loginPageResponse != null) {
				// Tells the main thread to change the dialog text once the page was fetched.
				publishProgress(new Integer[] { MSG_CONNECTING });
				Connection.Response loginPage = PortalTool.postLogin(loginPageResponse, credentials[0], credentials[1]);
				if (loginPage != null) {
					Document document = null;
					try {
						document = loginPage.parse();
					} catch (IOException e) {
						publishProgress(new Integer[] { ERROR_PORTAL });
						return null;
					}
					// A reply titled Bienvenido is taken as a portal error rather than a logged-in
					// page.
					if (document.title().equalsIgnoreCase("Bienvenido")) {
						publishProgress(new Integer[] { ERROR_PORTAL });
					} else {
						// Keeps the data of the last data node of the first script element, null when the page has none
						String script = null;
						DataNode dataNode;
						Element firstScript = document.getElementsByTag("script").first();
						// The loop header assigns after each step, so when the script has several
						// data nodes only the last one's data remains.
						for (Iterator iterator = firstScript == null ? Collections.emptyIterator() : firstScript.dataNodes().iterator(); iterator.hasNext(); script = dataNode.getWholeData()) {
							dataNode = (DataNode) iterator.next();
						}
						// No script data means no session to extract, which is reported as a
						// credential error.
						if (script != null) {
							Intent intent = new Intent();
							Wifionlinedb wifionlinedb;
							intent.setComponent(new ComponentName(WifiPortalUserInfo.this, WifiNautaOnLine.class));
							// Builds the session record from the reply and the script text; null
							// is reported as ERROR_SAVE.
							wifionlinedb = PortalTool.extractSession(loginPage, script);
							if (wifionlinedb != null) {
								// The session is stored only when the DAO was set in onCreate.
								if (onlineDao != null) {
									onlineDao.insert(wifionlinedb);
								}
								// Saved logins are looked up by the lower-cased user, while the
								// extras below pass the user as typed.
								String user = credentials[0].toLowerCase();
								Loginuser loginuser = null;
								try {
									loginuser = loginUserDao.queryBuilder().where(LoginuserDao.Properties.User.eq(user)).unique();
								} catch (Exception e) {
								}
								// No saved login: the online screen is asked to offer remembering
								// it through the recordar, user and pass extras.
								if (loginuser == null) {
									intent.putExtra("recordar", true);
									intent.putExtra("user", credentials[0]);
									intent.putExtra("pass", credentials[1]);
								} else {
									try {
										// A saved login with a different password is re-encoded
										// and saved; an exception while decoding is ignored and
										// keeps the old value.
										boolean samePassword = Base64Util.decodeBase64(loginuser.getPassword()).equals(credentials[1]);
										if (!samePassword) {
											loginuser.setPassword(Base64Util.encodeBase64(credentials[1]));
											LoginStore.saveLoginUser(loginUserDao, loginuser);
										}
									} catch (Exception e) {
									}
								}
								// Dismisses the dialog before opening the online screen and
								// closing this one.
								publishProgress(new Integer[] { MSG_CONNECTED });
								startActivity(intent);
								finish();
							} else {
								publishProgress(new Integer[] { ERROR_SAVE });
							}
						} else {
							publishProgress(new Integer[] { ERROR_CREDENTIALS });
						}
					}

				} else {
					publishProgress(new Integer[] { ERROR_PORTAL });
				}
			} else {
				publishProgress(new Integer[] { MSG_NO_NETWORK });
			}
			return null;
		}

		/**
		 * Every path already reported through publishProgress; this only dismisses whatever dialog
		 * is current.
		 */
		protected void onLoginDone(Void result) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}

		}

		/**
		 * CONNECTING only updates the text and CONNECTED only dismisses; each other code
		 * dismisses, then shows ERROR_NETWORK when no network is available, otherwise its own
		 * message.
		 */
		protected void updateLoginProgress(Integer... progress) {
			switch (progress[0]) {
				default:
					break;
				case MSG_CONNECTING:
					if (progressDialog != null) {
						progressDialog.setMessage(getResources().getString(R.string.wifi_loginnauta_dialogo_conectando2));
					}
					break;
				case MSG_CONNECTED:
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
					break;
				case ERROR_CREDENTIALS:
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					if (!PortalTool.isNetworkAvailable(WifiPortalUserInfo.this)) {
						showErrorDialog(ERROR_NETWORK);
					} else {
						showErrorDialog(ERROR_CREDENTIALS);
					}
					break;
				case ERROR_PORTAL:
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					if (!PortalTool.isNetworkAvailable(WifiPortalUserInfo.this)) {
						showErrorDialog(ERROR_NETWORK);
					} else {
						showErrorDialog(ERROR_PORTAL);
					}
					break;
				case ERROR_SAVE:
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					if (!PortalTool.isNetworkAvailable(WifiPortalUserInfo.this)) {
						showErrorDialog(ERROR_NETWORK);
					} else {
						showErrorDialog(ERROR_SAVE);
					}
					break;
				case MSG_NO_NETWORK:
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
					if (!PortalTool.isNetworkAvailable(WifiPortalUserInfo.this)) {
						showErrorDialog(ERROR_NETWORK);
					} else {
						// -1 has no case in showErrorDialog, so the generic error text is shown.
						showErrorDialog(-1);
					}
					break;
			}

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return login((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoginDone((Void) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showConnectingDialog();
		}

		/**
		 * Runs on the main thread for each publishProgress call made by login.
		 */
		protected void onProgressUpdate(Object[] values) {
			updateLoginProgress((Integer[])values);
		}
	}
}
