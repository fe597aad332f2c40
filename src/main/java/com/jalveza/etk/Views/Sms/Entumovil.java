/*
 * Shows a list of paid SMS services and sends the SMS matching the row and sub-option the user
 * picks. A row tap goes through runAction to a picker or input dialog, which builds the message
 * text and usually passes it to a confirmation dialog; on acceptance, sendSms sends through
 * SmsManager. Two inner receivers report the sent and delivery results, dismiss the shared
 * progress dialog and show a toast. If a send throws, requestSmsPermission asks for SEND_SMS with
 * a per-action request code. onRequestPermissionsResult then reopens that action's dialog, or asks
 * again.
 */
package com.jalveza.etk.Views.Sms;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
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

/**
 * The screen's state is the list, its adapter and the sliding menu, plus the SMS receivers, their
 * registration flag and the progress dialog shared between sendSms and SmsSentReceiver.
 */
public class Entumovil extends AppCompatActivity {

	private SlidingMenu slidingMenu;
	private RecyclerView recyclerView;
	private MainAdapter adapter;

	/**
	 * One request code per action, from 40 to 54, all distinct so the permission result can reopen
	 * the right dialog. Being final ints with constant initialisers, they are compile-time
	 * constants, which is what lets them serve as case labels in onRequestPermissionsResult.
	 */
	private final int requestTiempo    = 40;
	private final int requestCambio    = 41;
	private final int requestCartelera = 42;
	private final int requestDhl       = 43;
	private final int requestEmbajada  = 44;
	private final int requestFrases    = 45;
	private final int requestFutbol    = 46;
	private final int requestHavanatur = 47;
	private final int requestTurismo   = 48;
	private final int requestZodiaco   = 49;
	private final int requestHoroscopo = 50;
	private final int requestPelota    = 51;
	private final int requestReceta    = 52;
	private final int requestMarti     = 53;
	private final int requestBiblia    = 54;

	/**
	 * Each receiver is created once with the activity and reused for every send, so registration
	 * and unregistration always refer to the same objects.
	 */
	SmsSentReceiver     smsSentReceiver     = new SmsSentReceiver();
	SmsReceivedReceiver smsReceivedReceiver = new SmsReceivedReceiver();
	/**
	 * Set by the first sendSms and never reset, so the receivers are registered at most once per
	 * activity instance.
	 */
	boolean             receiversRegistered = false;
	/**
	 * Holds only the dialog from the latest sendSms; the sent receiver dismisses whatever this
	 * field refers to when the result arrives.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Maps a list row index to its action, so the order of the cases must match the order of
	 * R.array.sms_entumovil_list_title_array. Any index outside 0 to 14, including the -1 a
	 * detached view yields, matches no case and does nothing.
	 */
	private void runAction(int position){
		// Rows 7, 11 and 14 go straight to the payment confirmation because they have no
		// sub-options. The others first open a picker or a text-input dialog.
		switch(position){
			case 0:	showTiempoDialog(); 			break;
			case 1:	showCambioDialog(); 			break;
			case 2:	showCarteleraDialog(); 			break;
			case 3:	showDhlDialog(); 				break;
			case 4:	showEmbajadaDialog(); 			break;
			case 5:	showFrasesDialog(); 			break;
			case 6:	showFutbolDialog();				break;
			case 7:	sendHavanatur();				break;
			case 8:	showTurismoDialog();			break;
			case 9:	showZodiacoDialog(); 			break;
			case 10:showHoroscopoDialog(); 			break;
			case 11:sendPelota(); 				    break;
			case 12:showRecetaDialog(); 			break;
			case 13:showMartiDialog(); 				break;
			case 14:sendBiblia();	 				break;
		}
	}

	/**
	 * Region picker: the array order and the switch positions must stay aligned, because the
	 * switch maps the tapped index to the keyword. For example, index 2 sends "TIEMPO CEN" to
	 * 8888.
	 */
	public void showTiempoDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_tiempo_lista_pais),
				getResources().getText(R.string.sms_entumovil_tiempo_lista_Occidente),
				getResources().getText(R.string.sms_entumovil_tiempo_lista_Centro),
				getResources().getText(R.string.sms_entumovil_tiempo_lista_Oriente)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_tiempo_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				// The empty default is never sent in practice, because setItems only reports
				// indexes of the four listed items.
				String tiempoSMS = "";

				switch (position) {
					case 0: tiempoSMS = "TIEMPO";		break;
					case 1: tiempoSMS = "TIEMPO OCC";	break;
					case 2: tiempoSMS = "TIEMPO CEN";	break;
					case 3: tiempoSMS = "TIEMPO ORI";	break;
				}

				// Nothing is sent here; the SMS goes out only if the user accepts the payment
				// confirmation.
				confirmSmsPayment("8888", tiempoSMS, requestTiempo);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shows an explanation dialog and only then asks the system for SEND_SMS, passing requestCode
	 * through so onRequestPermissionsResult can reopen the action that failed. It does nothing on
	 * API levels below 23, or when the permission is already granted.
	 */
	public void requestSmsPermission(final int requestCode) {
		try {

			// Runtime permissions exist only from API 23, so below that nothing is requested.
			if (Build.VERSION.SDK_INT >= 23) {
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

					// Accept triggers the system request; Cancel just closes the dialog, and the
					// action stays unsent until the user tries again.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setPositiveButton(getResources().getText(R.string.aceptar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The answer comes back asynchronously in
									// onRequestPermissionsResult with this same requestCode.
									ActivityCompat.requestPermissions(Entumovil.this,
											new String[]{Manifest.permission.SEND_SMS},
											requestCode);
									dialog.dismiss();
								}
							}).setNegativeButton(getResources().getText(R.string.cancelar),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.setMessage(getResources().getText(R.string.main_dialog_permissions));
					// Not cancelable, so back or an outside tap cannot close the dialog; the user
					// must choose Accept or Cancel.
					alert.setCancelable(false);
					alert.show();
				}
			}
		} catch (Exception e) {
			// Any exception while building or showing the dialog is logged with a fixed message
			// and otherwise ignored.
			Log.e("Entumovil", "ERROR en los permisos");
		}
	}

	/**
	 * Like confirmSmsPayment, but it shows its own price text, and a later permission failure is
	 * tied to requestMarti.
	 */
	public void confirmMartiPayment(final String dest, final String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getText(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendSms(dest, content, requestMarti);
						dialog.dismiss();
					}
		}).setNegativeButton(getResources().getText(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});

		AlertDialog alert = builder.create();
		alert.setMessage(getResources().getText(R.string.sms_entumovil_marti3meses_sms_pagar));
		alert.show();
	}

	/**
	 * Shared confirmation step for every paid message: Accept sends exactly dest and content
	 * through sendSms, and Cancel sends nothing. requestCode only matters if sending throws and
	 * permission has to be requested.
	 */
	public void confirmSmsPayment(final String dest, final String content, final int requestCode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(getResources().getText(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// sendSms runs before dismiss, so its progress dialog is shown while this
						// confirmation is still closing.
						sendSms(dest, content, requestCode);
						dialog.dismiss();
					}
		}).setNegativeButton(getResources().getText(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
		});

		AlertDialog alert = builder.create();
		alert.setMessage(getResources().getText(R.string.sms_entumovil_sms_pagar));
		alert.show();
	}

	/**
	 * Currency picker: the tapped index selects a three-letter code, which is appended to the
	 * fixed "CAMBIO " prefix. For example, index 1 gives "CAMBIO USD", sent to 8888 after
	 * confirmation.
	 */
	public void showCambioDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_cambio_lista_eur),
				getResources().getText(R.string.sms_entumovil_cambio_lista_usd),
				getResources().getText(R.string.sms_entumovil_cambio_lista_mxn),
				getResources().getText(R.string.sms_entumovil_cambio_lista_cad),
				getResources().getText(R.string.sms_entumovil_cambio_lista_gbp),
				getResources().getText(R.string.sms_entumovil_cambio_lista_jpy),
				getResources().getText(R.string.sms_entumovil_cambio_lista_chf),
				getResources().getText(R.string.sms_entumovil_cambio_lista_dkk),
				getResources().getText(R.string.sms_entumovil_cambio_lista_nok),
				getResources().getText(R.string.sms_entumovil_cambio_lista_sek)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_cambio_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String monedaSMS = "";

				switch (position) {
					case 0: monedaSMS = "EUR";	  break;
					case 1: monedaSMS = "USD";	  break;
					case 2: monedaSMS = "MXN";	  break;
					case 3: monedaSMS = "CAD";	  break;
					case 4: monedaSMS = "GBP";	  break;
					case 5: monedaSMS = "JPY";	  break;
					case 6: monedaSMS = "CHF";	  break;
					case 7: monedaSMS = "DKK";	  break;
					case 8: monedaSMS = "NOK";	  break;
					case 9: monedaSMS = "SEK";	  break;
				}

				// The space inside the prefix separates the keyword from the currency code in the
				// message body.
				confirmSmsPayment("8888", "CAMBIO " + monedaSMS, requestCambio);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Confirmation for unsubscribing, with a cancellation message instead of a price. On Accept it
	 * sends dest and content unchanged.
	 */
	public void confirmCancelSms(final String dest, final String content) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton(getResources().getText(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reuses requestMarti, so a permission failure here reopens the Marti
						// picker after permission is granted.
						sendSms(dest, content, requestMarti);
						dialog.dismiss();
					}
		}).setNegativeButton(getResources().getText(R.string.cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.setMessage(getResources().getText(R.string.sms_titulares_sms_cancelar));
		alert.show();
	}

	/**
	 * Sends one text SMS and shows a progress dialog until SmsSentReceiver reports the result.
	 * Sent and delivery results come back as broadcasts whose action strings the receivers
	 * registered below listen for.
	 */
	public void sendSms(String dest, String content, int requestCode){

		// A new dialog is created on every call and replaces the field; it is shown only once
		// sendTextMessage returns without throwing.
		progressDialog = new ProgressDialog(this,0);
		progressDialog.setMessage(getResources().getString(R.string.saldo_progresdialog_text));

		// Uses the default subscription's SmsManager, so on multi-SIM devices the system's default
		// SIM sends the message.
		SmsManager smsManager = SmsManager.getDefault();
		// Fires when the radio reports the send result; SmsSentReceiver reads that outcome through
		// getResultCode.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_ENVIADO"), 0);
		// Fires when the network returns a delivery report; SmsReceivedReceiver handles it and
		// leaves the progress dialog alone.
		PendingIntent receivedIntent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_RECIVIDO"), 0);

		// The action strings here must match the ones in the two Intents above exactly, or the
		// receivers never fire and the progress dialog stays up. The first send registers both
		// receivers for every later one, and onDestroy unregisters them.
		if (!receiversRegistered) {
			registerReceiver(smsSentReceiver, new IntentFilter("SMS_ENVIADO"));
			registerReceiver(smsReceivedReceiver, new IntentFilter("SMS_RECIVIDO"));
			receiversRegistered = true;
		}

		// sendTextMessage sends the whole content as a single SMS, so each keyword built by the
		// dialogs must fit in one message.
		try{
			smsManager.sendTextMessage(dest, null, content, sentIntent, receivedIntent);
			// Because this follows the send, a send that throws never shows the progress dialog,
			// and no receiver ever has to dismiss it.
			progressDialog.show();
		}catch(Exception e){
			// sending failed: ask for the SMS permission
			requestSmsPermission(requestCode);
		}
	}

	/**
	 * Listings picker: index 0 to 3 selects the category appended after "CARTELERA ". For example,
	 * index 2 sends "CARTELERA TEATRO".
	 */
	public void showCarteleraDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_cartelera_lista_egrem),
				getResources().getText(R.string.sms_entumovil_cartelera_lista_cine),
				getResources().getText(R.string.sms_entumovil_cartelera_lista_teatro),
				getResources().getText(R.string.sms_entumovil_cartelera_lista_musica),
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_cartelera_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String carteleraSMS = "";

				switch (position) {
					case 0: carteleraSMS = "EGREM";		break;
					case 1: carteleraSMS = "CINE";		break;
					case 2: carteleraSMS = "TEATRO";	break;
					case 3: carteleraSMS = "MUSICA";	break;
				}

				// All paid keywords in this screen go to 8888 except the Marti subscription and
				// the cancellations, which use 8100 and 8000.
				confirmSmsPayment("8888", "CARTELERA " + carteleraSMS, requestCartelera);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Free-text dialog: the typed text is appended to "DHL ". For example, input 12345 becomes
	 * "DHL 12345", which goes to payment confirmation.
	 */
	public void showDhlDialog(){

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_entumovil_dhl, null);
		final AppCompatEditText input = (AppCompatEditText)view.findViewById(R.id.sms_categoria_entumovil_dhl_editText);

		AlertDialog.Builder builder =  new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);
		builder.setView(view);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_dhl_dialog_title));
		builder.setPositiveButton(getResources().getText(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only empty text is rejected, with a toast; any single character, a space
						// included, passes, and the text is sent as typed.
						if (input.getText().toString().length() >= 1) {
							confirmSmsPayment("8888", "DHL " + input.getText().toString(), requestDhl);
							dialog.dismiss();
						} else
							Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_entumovil_dhl_dialog_numero_vacio), Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		// Not cancelable, so the dialog closes only through its Accept or Cancel buttons.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Same pattern as showDhlDialog, but the typed text follows "EMBAJADA ". For example, input
	 * Francia sends "EMBAJADA Francia".
	 */
	public void showEmbajadaDialog(){

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_entumovil_embajada, null);
		final AppCompatEditText input = (AppCompatEditText)view.findViewById(R.id.sms_categoria_entumovil_embajada_editText);

		AlertDialog.Builder builder =  new AlertDialog.Builder(this, R.style.ETKTheme_Dialog);
		builder.setView(view);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_embajada_dialog_title));
		builder.setPositiveButton(getResources().getText(R.string.aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty field shows a toast and sends nothing; otherwise the text goes
						// unchanged into the message body.
						if (input.getText().toString().length()>=1) {
							confirmSmsPayment("8888", "EMBAJADA " + input.getText().toString(), requestEmbajada);
							dialog.dismiss();
						}
						else
							Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_entumovil_embajada_dialog_pais_vacio), Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(getResources().getText(R.string.cancelar), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Phrase picker with 29 entries. Unlike the currency and listings pickers, the chosen keyword
	 * is sent alone with no prefix; for example, index 12 sends "NAVIDAD". The array and the
	 * switch must stay in the same order.
	 */
	public void showFrasesDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_frases_lista_amor),
				getResources().getText(R.string.sms_entumovil_frases_lista_alegria),
				getResources().getText(R.string.sms_entumovil_frases_lista_amistad),
				getResources().getText(R.string.sms_entumovil_frases_lista_armonia),
				getResources().getText(R.string.sms_entumovil_frases_lista_chiste),
				getResources().getText(R.string.sms_entumovil_frases_lista_cita),
				getResources().getText(R.string.sms_entumovil_frases_lista_cumpleanos),
				getResources().getText(R.string.sms_entumovil_frases_lista_dinero),
				getResources().getText(R.string.sms_entumovil_frases_lista_exito),
				getResources().getText(R.string.sms_entumovil_frases_lista_felicitacion),
				getResources().getText(R.string.sms_entumovil_frases_lista_humor),
				getResources().getText(R.string.sms_entumovil_frases_lista_infiel),
				getResources().getText(R.string.sms_entumovil_frases_lista_navidad),
				getResources().getText(R.string.sms_entumovil_frases_lista_negocio),
				getResources().getText(R.string.sms_entumovil_frases_lista_padre),
				getResources().getText(R.string.sms_entumovil_frases_lista_piropo),
				getResources().getText(R.string.sms_entumovil_frases_lista_refran),
				getResources().getText(R.string.sms_entumovil_frases_lista_salud),
				getResources().getText(R.string.sms_entumovil_frases_lista_suerte),
				getResources().getText(R.string.sms_entumovil_frases_lista_trabajo),
				getResources().getText(R.string.sms_entumovil_frases_lista_vida),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_bolivar),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_cervantes),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_cuehlo),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_che),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_marti),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_marx),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_neruda),
				getResources().getText(R.string.sms_entumovil_frases_lista_pensamientos_pitagoras)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_frases_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String dedicatoriaSMS = "";

				switch (position) {
					case 0:  dedicatoriaSMS = "AMOR";		  	break;
					case 1:  dedicatoriaSMS = "ALEGRIA";	  	break;
					case 2:  dedicatoriaSMS = "AMISTAD";	  	break;
					case 3:  dedicatoriaSMS = "ARMONIA";	  	break;
					case 4:  dedicatoriaSMS = "CHISTE";		  	break;
					case 5:  dedicatoriaSMS = "CITA";		  	break;
					case 6:  dedicatoriaSMS = "CUMPLEANOS";	  	break;
					case 7:  dedicatoriaSMS = "DINERO";		  	break;
					case 8:  dedicatoriaSMS = "EXITO";		  	break;
					case 9:  dedicatoriaSMS = "FELICITACION"; 	break;
					case 10: dedicatoriaSMS = "HUMOR";		  	break;
					case 11: dedicatoriaSMS = "INFIEL";		  	break;
					case 12: dedicatoriaSMS = "NAVIDAD";	  	break;
					case 13: dedicatoriaSMS = "NEGOCIO";	  	break;
					case 14: dedicatoriaSMS = "PADRE";		  	break;
					case 15: dedicatoriaSMS = "PIROPO";		  	break;
					case 16: dedicatoriaSMS = "REFRAN";		  	break;
					case 17: dedicatoriaSMS = "SALUD";		  	break;
					case 18: dedicatoriaSMS = "SUERTE";		  	break;
					case 19: dedicatoriaSMS = "TRABAJO";	  	break;
					case 20: dedicatoriaSMS = "VIDA";		  	break;
					case 21: dedicatoriaSMS = "BOLIVAR";		break;
					case 22: dedicatoriaSMS = "CERVANTES";	  	break;
					case 23: dedicatoriaSMS = "COEHLO";		  	break;
					case 24: dedicatoriaSMS = "CHE";		  	break;
					case 25: dedicatoriaSMS = "MARTI";		  	break;
					case 26: dedicatoriaSMS = "MARX";		  	break;
					case 27: dedicatoriaSMS = "NERUDA";		  	break;
					case 28: dedicatoriaSMS = "PITAGORAS";	  	break;
				}

				// The message body is just the keyword picked above.
				confirmSmsPayment("8888", dedicatoriaSMS, requestFrases);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Football picker with 21 entries in three blocks of seven: the bare league keyword, the same
	 * one with " POS", then with " GOL". For example, index 9 sends "FUTBOL ITALIA POS".
	 */
	public void showFutbolDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_futbol_lista_espana),
				getResources().getText(R.string.sms_entumovil_futbol_lista_rey),
				getResources().getText(R.string.sms_entumovil_futbol_lista_italia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_inglaterra),
				getResources().getText(R.string.sms_entumovil_futbol_lista_francia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_alemania),
				getResources().getText(R.string.sms_entumovil_futbol_lista_adelante),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_espana),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_rey),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_italia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_inglaterra),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_francia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_alemania),
				getResources().getText(R.string.sms_entumovil_futbol_lista_pos_adelante),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_espana),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_rey),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_italia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_inglaterra),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_francia),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_alemania),
				getResources().getText(R.string.sms_entumovil_futbol_lista_gol_adelante)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_futbol_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String futbolSMS = "";

				switch (position) {
					case 0:  futbolSMS = "FUTBOL ESPA\u00d1A";			break;
					case 1:  futbolSMS = "FUTBOL REY";					break;
					case 2:  futbolSMS = "FUTBOL ITALIA";				break;
					case 3:  futbolSMS = "FUTBOL INGLATERRA";			break;
					case 4:  futbolSMS = "FUTBOL FRANCIA";				break;
					case 5:  futbolSMS = "FUTBOL ALEMANIA";				break;
					case 6:  futbolSMS = "FUTBOL ADELANTE";				break;
					case 7:  futbolSMS = "FUTBOL ESPA\u00d1A POS";		break;
					case 8:  futbolSMS = "FUTBOL REY POS";				break;
					case 9:  futbolSMS = "FUTBOL ITALIA POS";			break;
					case 10: futbolSMS = "FUTBOL INGLATERRA POS";		break;
					case 11: futbolSMS = "FUTBOL FRANCIA POS";			break;
					case 12: futbolSMS = "FUTBOL ALEMANIA POS";			break;
					case 13: futbolSMS = "FUTBOL ADELANTE POS";			break;
					case 14: futbolSMS = "FUTBOL ESPA\u00d1A GOL";		break;
					case 15: futbolSMS = "FUTBOL REY GOL";				break;
					case 16: futbolSMS = "FUTBOL ITALIA GOL";			break;
					case 17: futbolSMS = "FUTBOL INGLATERRA GOL";		break;
					case 18: futbolSMS = "FUTBOL FRANCIA GOL";			break;
					case 19: futbolSMS = "FUTBOL ALEMANIA GOL";			break;
					case 20: futbolSMS = "FUTBOL ADELANTE GOL"; 		break;
				}

				confirmSmsPayment("8888", futbolSMS, requestFutbol);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Has no sub-options, so the row goes straight to confirmation with a fixed keyword.
	 */
	public void sendHavanatur(){
		confirmSmsPayment("8888", "HAVANATUR", requestHavanatur);
	}

	/**
	 * Subscribe and unsubscribe are sent to 8000 through sendSms directly, without the payment
	 * confirmation the other paid actions show.
	 */
	public void showTurismoDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_turismo_lista_alta),
				getResources().getText(R.string.sms_entumovil_turismo_lista_baja)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_turismo_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				switch (position) {
					// Both options share requestTurismo, so after a permission grant the
					// subscribe/unsubscribe picker reopens and the user chooses again.
					case 0: sendSms("8000", "TURISMO", requestTurismo);					break;
					case 1: sendSms("8000", "CANCELAR TURISMO", requestTurismo);		break;
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Chinese zodiac picker: index 0 to 11 selects a bare animal keyword. For example, index 1
	 * sends "DRAGON"; the array order and the switch must match.
	 */
	public void showZodiacoDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_perro),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_dragon),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_caballo),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_mono),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_buey),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_cerdo),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_conejo),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_cabra),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_rata),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_gallo),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_serpiente),
				getResources().getText(R.string.sms_entumovil_zodiaco_lista_tigre)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_zodiaco_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String animalSMS = "";

				switch (position) {
					case 0:  animalSMS = "PERRO";		break;
					case 1:  animalSMS = "DRAGON";		break;
					case 2:  animalSMS = "CABALLO";  	break;
					case 3:  animalSMS = "MONO"; 		break;
					case 4:  animalSMS = "BUEY";     	break;
					case 5:  animalSMS = "CERDO";	 	break;
					case 6:  animalSMS = "CONEJO";   	break;
					case 7:  animalSMS = "CABRA";    	break;
					case 8:  animalSMS = "RATA";     	break;
					case 9:  animalSMS = "GALLO";    	break;
					case 10: animalSMS = "SERPIENTE";	break;
					case 11: animalSMS = "TIGRE"; 		break;
				}

				// Sends the animal name with no prefix, after payment confirmation.
				confirmSmsPayment("8888", animalSMS, requestZodiaco);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Horoscope picker: the index selects a sign keyword, sent alone. For example, index 6 sends
	 * "LEO" to 8888.
	 */
	public void showHoroscopoDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_aries),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_capricornio),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_geminis),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_escorpion),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_cancer),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_tauro),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_leo),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_sagitario),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_picis),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_acuario),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_libra),
				getResources().getText(R.string.sms_entumovil_horoscopo_lista_virgo)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_horoscopo_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String horoscopoSMS = "";

				switch (position) {
					case 0:	 horoscopoSMS = "ARIES";			break;
					case 1:  horoscopoSMS = "CAPRICORNIO";		break;
					// The accented capitals are written as Unicode escapes, so the sent text keeps
					// the accents.
					case 2:  horoscopoSMS = "G\u00c9MINIS";		break;
					case 3:  horoscopoSMS = "ESCORPI\u00d3N";	break;
					case 4:  horoscopoSMS = "C\u00c1NCER";		break;
					case 5:  horoscopoSMS = "TAURO";			break;
					case 6:  horoscopoSMS = "LEO";				break;
					case 7:  horoscopoSMS = "SAGITARIO";		break;
					case 8:  horoscopoSMS = "PISCIS";			break;
					case 9:  horoscopoSMS = "ACUARIO";			break;
					case 10: horoscopoSMS = "LIBRA";			break;
					case 11: horoscopoSMS = "VIRGO";   			break;
				}

				confirmSmsPayment("8888", horoscopoSMS, requestHoroscopo);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Has no sub-options, so the row goes straight to the confirmation with a fixed keyword.
	 */
	public void sendPelota(){
		confirmSmsPayment("8888", "PELOTA", requestPelota);
	}

	/**
	 * Recipe picker: each of the 13 indexes maps to "RECETA " plus a category. For example, index
	 * 4 sends "RECETA LANGOSTA".
	 */
	public void showRecetaDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_receta_lista_batidos),
				getResources().getText(R.string.sms_entumovil_receta_lista_carnes),
				getResources().getText(R.string.sms_entumovil_receta_lista_dulces),
				getResources().getText(R.string.sms_entumovil_receta_lista_empanadas),
				getResources().getText(R.string.sms_entumovil_receta_lista_langosta),
				getResources().getText(R.string.sms_entumovil_receta_lista_lomo),
				getResources().getText(R.string.sms_entumovil_receta_lista_manzanas),
				getResources().getText(R.string.sms_entumovil_receta_lista_merluza),
				getResources().getText(R.string.sms_entumovil_receta_lista_pavo),
				getResources().getText(R.string.sms_entumovil_receta_lista_postre),
				getResources().getText(R.string.sms_entumovil_receta_lista_reposteria),
				getResources().getText(R.string.sms_entumovil_receta_lista_salmon),
				getResources().getText(R.string.sms_entumovil_receta_lista_salsas)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_receta_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				String receta = "";

				switch (position) {
					case 0:	 receta = "RECETA BATIDOS";			break;
					case 1:  receta = "RECETA CARNES";			break;
					case 2:  receta = "RECETA DULCES";			break;
					case 3:  receta = "RECETA EMPANADAS";		break;
					case 4:  receta = "RECETA LANGOSTA";		break;
					case 5:  receta = "RECETA LOMO";			break;
					case 6:  receta = "RECETA MANZANAS";		break;
					case 7:  receta = "RECETA MERLUZA";			break;
					case 8:  receta = "RECETA PAVO";			break;
					case 9:  receta = "RECETA POSTRE";			break;
					case 10: receta = "RECETA REPOSTERIA";		break;
					case 11: receta = "RECETA SALM\u00d3N";		break;
					case 12: receta = "RECETA SALSAS";   		break;
				}

				confirmSmsPayment("8888", receta, requestReceta);
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Two-option picker for the Marti subscription. Subscribing and unsubscribing use different
	 * numbers and different confirmation texts.
	 */
	public void showMartiDialog(){

		final CharSequence[] itemsArray = {
				getResources().getText(R.string.sms_entumovil_marti3meses_lista_alta),
				getResources().getText(R.string.sms_entumovil_marti3meses_lista_baja)
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.sms_entumovil_marti3meses_lista_title));
		builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {

				switch (position) {
					// Subscribing goes to 8100 after the Marti-specific price confirmation.
					case 0: confirmMartiPayment("8100", "MARTI");   		break;
					// Unsubscribing goes to 8000 after the cancellation confirmation.
					case 1: confirmCancelSms("8000", "CANCELAR MARTI");		break;
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Has no sub-options, so the row goes straight to the confirmation with a fixed keyword.
	 */
	public void sendBiblia(){
		confirmSmsPayment("8888", "BIBLIA", requestBiblia);
	}

	/**
	 * Click handler for the toolbar's menu control; ToolbarHelper works on the sliding menu that
	 * onCreate built.
	 */
	public void onClick_slideMenu(View v){
		ToolbarHelper.onClick_slideMenu(this, v, slidingMenu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied before setContentView, because an Android theme only affects views inflated
		// after it is set.
		ToolbarHelper.applyTheme(this);

		setContentView(R.layout.activity_sms_entumovil);

		ToolbarHelper.setupToolbar(this);
		slidingMenu = ToolbarHelper.createSlideMenu(this);

		// If there is no support action bar, the null dereference throws and is ignored, so the
		// screen works without the up arrow.
		try{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch(Exception e){}

		recyclerView = (RecyclerView)findViewById(R.id.sms_entumovil_list_recyclerview);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);

		// Titles and subtitles come from two parallel arrays; their order sets the row positions
		// that runAction switches on.
		List<String> listaTitulos    = Arrays.asList(getResources().getStringArray(R.array.sms_entumovil_list_title_array));
		List<String> listaSubTitulos = Arrays.asList(getResources().getStringArray(R.array.sms_entumovil_list_title_sub_array));
		// The listener set below is the only path from a row tap to runAction.
		adapter = new MainAdapter(this, listaTitulos, listaSubTitulos, 4);
		adapter.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View parent) {
				// Takes the index from the tapped view's position in the adapter, so it always
				// follows the displayed order.
				int childPosition = recyclerView.getChildAdapterPosition(parent);
				runAction(childPosition);
			}
		});

		recyclerView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Unregisters both receivers before the activity goes away. If no SMS was ever sent they were
	 * never registered, and the exception from unregisterReceiver is caught and ignored.
	 */
	@Override
	protected void onDestroy(){
		// Both calls share one try, so if the first throws, the second is skipped; they are always
		// registered together, so they fail together.
		try{
			unregisterReceiver(smsSentReceiver);
			unregisterReceiver(smsReceivedReceiver);
		}catch(Exception e){}

		super.onDestroy();
	}

	/**
	 * Each menu entry starts another screen through an explicit component. Unrecognised items fall
	 * through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent i;

		switch(item.getItemId()){

			case R.id.main_action_about:
				i = new Intent();
				i.setComponent(new ComponentName(this, MainActionAbout.class));
				startActivity(i);
				break;

			case R.id.main_action_info:
				i = new Intent();
				i.setComponent(new ComponentName(this, MainActionInfo.class));
				// Passes the integer extra under the key "infomsg" to MainActionInfo.
				i.putExtra("infomsg", 8);
				startActivity(i);
				break;

			case R.id.main_action_policy:
				i = new Intent();
				i.setComponent(new ComponentName(this, MainActionPolicy.class));
				startActivity(i);
				break;

			case R.id.main_action_changes:
				i = new Intent();
				i.setComponent(new ComponentName(this, MainChanges.class));
				startActivity(i);
				break;

			case R.id.main_action_config:
				i = new Intent();
				i.setComponent(new ComponentName(this, Configuracion.class));
				startActivity(i);
				break;

		}
		// Even for handled items, the returned value is the superclass's, not true.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receives the answer to requestSmsPermission. Each code reopens the dialog or confirmation of
	 * the action it came from, so the user picks again rather than the old message being resent. A
	 * denial, or an empty result when the request is interrupted, calls requestSmsPermission again
	 * with the same code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Each case compares against the request-code fields declared at the top; an unknown code
		// is ignored.
		switch (requestCode) {

			case requestTiempo:
				// The length check guards against an empty array, which the system returns when
				// the request was cancelled, before grantResults[0] is read.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showTiempoDialog();
				}else{
					// requestSmsPermission shows the explanation again only while the permission
					// is still missing, and only on API 23 and up.
					requestSmsPermission(requestTiempo);
				}
				break;

			case requestCambio:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showCambioDialog();
				}else{
					requestSmsPermission(requestCambio);
				}
				break;

			case requestCartelera:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showCarteleraDialog();
				}else{
					requestSmsPermission(requestCartelera);
				}
				break;

			case requestDhl:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showDhlDialog();
				}else{
					requestSmsPermission(requestDhl);
				}
				break;

			case requestEmbajada:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showEmbajadaDialog();
				}else{
					requestSmsPermission(requestEmbajada);
				}
				break;

			case requestFrases:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showFrasesDialog();
				}else{
					requestSmsPermission(requestFrases);
				}
				break;

			case requestFutbol:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showFutbolDialog();
				}else{
					requestSmsPermission(requestFutbol);
				}
				break;

			case requestHavanatur:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					sendHavanatur();
				}else{
					requestSmsPermission(requestHavanatur);
				}
				break;

			case requestTurismo:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showTurismoDialog();
				}else{
					requestSmsPermission(requestTurismo);
				}
				break;

			case requestZodiaco:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showZodiacoDialog();
				}else{
					requestSmsPermission(requestZodiaco);
				}
				break;

			case requestHoroscopo:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showHoroscopoDialog();
				}else{
					requestSmsPermission(requestHoroscopo);
				}
				break;

			case requestPelota:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					sendPelota();
				}else{
					requestSmsPermission(requestPelota);
				}
				break;

			case requestReceta:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					showRecetaDialog();
				}else{
					requestSmsPermission(requestReceta);
				}
				break;

			case requestMarti:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
						showMartiDialog();
				}else{
					requestSmsPermission(requestMarti);
				}
				break;

			case requestBiblia:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					sendBiblia();
				}else{
					requestSmsPermission(requestBiblia);
				}
				break;
		}
	}

	/**
	 * The floating action button is set up again on every resume, before the superclass runs.
	 */
	@Override
	protected void onResume() {
		FabHelper.setupFab(this, (FloatingActionButton)findViewById(R.id.sms_entumovil_fab), -1);
		super.onResume();
	}

	/**
	 * Handles the send result broadcast created in sendSms. Each handled code closes the progress
	 * dialog and shows a matching toast.
	 */
	class SmsSentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// getResultCode returns the status SmsManager attached to the sent PendingIntent.
			switch (getResultCode()) {

				// The radio accepted the SMS; delivery is reported separately by
				// SmsReceivedReceiver.
				case Activity.RESULT_OK:

					// The null check covers a broadcast arriving before any dialog exists, and any
					// exception from dismiss is swallowed.
					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ok),
							Toast.LENGTH_LONG).show();
					break;

				// These four results share the generic failure toast.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_FDN_CHECK_FAILURE:
				case SmsManager.RESULT_ERROR_SHORT_CODE_NOT_ALLOWED:
				case SmsManager.RESULT_ERROR_SHORT_CODE_NEVER_ALLOWED:

					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ko),
							Toast.LENGTH_LONG).show();
					break;

				// The radio is off, for example in airplane mode, so the user gets a specific
				// message.
				case SmsManager.RESULT_ERROR_RADIO_OFF:

					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ko_noradio),
							Toast.LENGTH_LONG).show();
					break;

				case SmsManager.RESULT_ERROR_NULL_PDU:

					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ko),
							Toast.LENGTH_LONG).show();
					break;

				case SmsManager.RESULT_ERROR_NO_SERVICE:

					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ko),
							Toast.LENGTH_LONG).show();
					break;

				// The send limit was hit, or the send was not allowed: its own message, not the
				// generic failure text.
				case SmsManager.RESULT_ERROR_LIMIT_EXCEEDED:

					if(progressDialog!=null) try{progressDialog.dismiss();}catch(Exception e){}

					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_envido_ko_nopermision),
							Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	/**
	 * Handles delivery reports. It only shows short toasts and leaves the progress dialog as it
	 * is.
	 */
	class SmsReceivedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// Result codes other than OK and CANCELED produce no toast.
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_resivido_ok),
							Toast.LENGTH_SHORT).show();
					break;

				// A cancelled delivery result shows the failure toast.
				case Activity.RESULT_CANCELED:
					Toast.makeText(Entumovil.this, getResources().getString(R.string.sms_resivido_ko),
							Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}
}
