/*
 * Runs as a sticky background service, promoted to the foreground on API 26 and later, that
 * watches the phone signal and network state. Telephony callbacks record how long each cell is
 * used in Radiobases rows and push the cell id, technology and dBm to home-screen widgets, while
 * service-state changes arm or cancel a delayed no-coverage alert that an AlarmManager alarm can
 * repeat. Connectivity, config and session-time broadcasts rebuild a draggable overlay bubble that
 * shows a session countdown and per-second traffic counters. Captive-portal checks run on
 * AsyncTasks and either clear the stored Wifionlinedb rows, post a login notification, or load the
 * stored session's remaining seconds into the countdown. onCreate registers the receivers,
 * onStartCommand starts phone listening, and onDestroy undoes both.
 */
package com.jalveza.etk.Servicios;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.jalveza.etk.ApplicationETK;
import com.jalveza.etk.Dao.AppConfiguracionTool;
import com.jalveza.etk.Dao.Radiobases;
import com.jalveza.etk.Dao.RadiobasesDao;
import com.jalveza.etk.Dao.RadiobasesDaoTool;
import com.jalveza.etk.Dao.Wifionlinedb;
import com.jalveza.etk.Dao.WifionlinedbDao;
import com.jalveza.etk.R;
import com.jalveza.etk.Receiver.alarmRepeatNotification;
import com.jalveza.etk.Views.Main.MainActivity;
import com.jalveza.etk.Views.Nauta.Nauta;
import com.jalveza.etk.Views.Widgets.WidgetMain_blanco;
import com.jalveza.etk.Views.Widgets.WidgetMain_negro;
import com.jalveza.etk.Views.Wifi.WifiNautaOnLine;
import com.jalveza.etk.wifi.region.CellInfoUtil;
import com.jalveza.etk.wifi.region.ConnectionStatus;
import com.jalveza.etk.portal.PortalTool;
import com.jalveza.etk.Servicios.Arranque.BubbleHelper;
import com.jalveza.etk.overlay.OverlayTypes;

import java.util.Date;

/**
 * State shared by the signal listener, receivers, timers and bubble touch handler; SignalListener
 * is built in onCreate, so its callbacks arrive on the main looper with the rest.
 */
public class Servicio extends Service
{
	TelephonyManager telephonyManager = null;
	SignalListener signalListener = null;
	/**
	 * The cell currently in use, stamped with the Date it was first seen; it is written to the
	 * database only when a different cell appears.
	 */
	public Radiobases lastRadiobase = null;	
	/**
	 * Fetched from the application's DAO session each time a cell change has to be stored.
	 */
	public RadiobasesDao radiobasesDao;

	/**
	 * Set in createBubble and nulled by removeBubble only after all three views were removed.
	 */
	private WindowManager windowManager;
	/**
	 * The draggable overlay; deleteBubble and deleteBubbleAnim below are the drop targets at the
	 * bottom, shown one at a time during a drag.
	 */
	View timeBubble;
	View deleteBubble;
	View deleteBubbleAnim;
	/**
	 * Set once a move passes 10 px on either axis, so ACTION_UP treats the gesture as a drag
	 * rather than a tap; reset on every ACTION_UP.
	 */
	boolean dragging = false;

	/**
	 * Children of timeBubble, looked up in createBubble; removeBubble does not null them, so they
	 * keep pointing at the last inflated bubble.
	 */
	RelativeLayout timeBubbleBack = null;
	TextView timeText = null;
	TextView downloadText = null;
	TextView uploadText = null;
	ImageView timeImage = null;
	ImageView trafficImage = null;
	ImageView downloadImage = null;
	ImageView uploadImage = null;

	/**
	 * Created with the instance, registered in onCreate and unregistered in onDestroy.
	 */
	TimeReceiver timeReceiver = new TimeReceiver();
	NetworkReceiver connectivityReceiver = new NetworkReceiver();

	/**
	 * At most one countdown runs; startCountdown cancels the old one before starting another.
	 */
	private BubbleCountdown countDownTimer = null;
	/**
	 * Non-null while a no-coverage delay is pending; nulled on finish or cancel so
	 * startCoberturaTimer can arm a new one.
	 */
	private CoberturaTimer coberturaTimer = null;

	/**
	 * True only after all addView calls in createBubble succeed; removeBubble clears it first.
	 */
	boolean bubbleShown = false;
	/**
	 * Lets CoberturaTimer.onFinish skip one alert; startCoberturaTimer sets it and
	 * cancelCoberturaTimer clears it.
	 */
	boolean alertEnabled = true;
	/**
	 * Static so isRunning can answer without an instance; true from onCreate until onDestroy.
	 */
	private static boolean running = false;

	/**
	 * Baselines for the traffic counters, reset in startTrafficMonitor and advanced by
	 * trafficUpdater each second.
	 */
	long  lastTxBytes, lastRxBytes;
	/**
	 * Stored session row loaded by checkWifiOnlineTime and read by WifiTimeLoadTask on its
	 * background thread.
	 */
	Wifionlinedb wifiOnline = null;
	WifionlinedbDao wifiOnlineDao;
	/**
	 * Created fresh by startTrafficMonitor; trafficUpdater reposts itself through it.
	 */
	private Handler handler = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		running = true;

		// On API 26 and later the foreground notification is posted before any other setup.
		if(Build.VERSION.SDK_INT >= 26){
			createForegroundNotification();
		}

		if (telephonyManager == null)
		{
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}

		if (signalListener == null)
		{
			signalListener = new SignalListener(this);
		}

		// Receives the remaining session seconds as the "time" extra and feeds them to
		// updateBubble.
		IntentFilter filtro = new IntentFilter();
		filtro.addAction("com.jalveza.wifi.wifionline.time");
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(timeReceiver, filtro);

		// Network changes and the app's own config-change action share NetworkReceiver, so a
		// settings change redraws the bubble the same way a new connection does.
		IntentFilter filtroRed = new IntentFilter();
		filtroRed.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filtroRed.addAction("com.jalveza.config.change");
		filtroRed.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(connectivityReceiver,filtroRed);

		// Draws the bubble for the current connection at once instead of waiting for the first
		// broadcast.
		refreshWifiState();
	}

	@Override
	public void onDestroy()
	{
		// This undoes the registrations made in onCreate and onStartCommand, and takes the bubble
		// and its timers down.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(connectivityReceiver);
        removeBubble();
        if (countDownTimer != null) countDownTimer.cancel();
        if (coberturaTimer != null) coberturaTimer.cancel();
        // isRunning reports false from here on.
        running = false;
        super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int idInicio)
	{
		super.onStartCommand(intent, flags, idInicio);

		// Listening starts here, not in onCreate, and subscribes to both signal strength and
		// service state changes.
		telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);

		// START_STICKY asks the system to recreate the service after it is killed and call
		// onStartCommand again, which restarts the listening.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{	
		// Binding is not supported; the service is only started.
		return null;	
	}

	public static boolean isRunning()
	{
		return running;
	}

	/**
	 * Turns telephony callbacks into cell-usage records, widget updates and no-coverage alerts.
	 */
	private class SignalListener extends PhoneStateListener
	{
		Service service;

		SignalListener(Service service)
		{
			this.service = service;
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState)
		{
			super.onServiceStateChanged(serviceState);
			try
			{
				// With the alert preference off, state changes are ignored, so an already armed
				// timer keeps running.
				if(AppConfiguracionTool.getIsCoberturaAlertShow(service))
				{
					// Emergency-only and out-of-service both arm the delayed alert, in-service
					// cancels it with its notification, and power-off leaves any armed timer
					// alone.
					switch(serviceState.getState())
					{
						case ServiceState.STATE_EMERGENCY_ONLY:
							startCoberturaTimer();
							break;
						case ServiceState.STATE_OUT_OF_SERVICE:
							startCoberturaTimer();
							break;
						case ServiceState.STATE_IN_SERVICE:
							cancelCoberturaTimer();
							break;
						case ServiceState.STATE_POWER_OFF:
							break;
					}
				}
			}
			catch (Exception e)
			{
				Log.w("ETK Service", e.getMessage());
			}
		}

		@Override 
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);			

			int[] cellInfo;
			try
			{
				// Indexes used below: [0] is the cell id, [1] the network type and [2] the LAC.
				cellInfo = CellInfoUtil.cellInfo(service);

				// A cell id of 0 or -1 skips the whole sample: nothing is stored and the widgets
				// are not updated.
				if (cellInfo[0] != 0 && cellInfo[0] != -1)
				{
					if (lastRadiobase != null)
					{
						// While the cell id stays the same nothing is written; the Date of
						// lastRadiobase stays at first sight, so the span keeps growing until the
						// cell changes.
						if (lastRadiobase.getCid().intValue() != cellInfo[0])
						{
							radiobasesDao = ((ApplicationETK) service.getApplication()).getDaoSession().getRadiobasesDao();
							Radiobases rb = new Radiobases();
							rb.setCid(cellInfo[0]);
							rb.setLac(cellInfo[2]);
							rb.setType(cellInfo[1]);
							rb.setDate(new Date());

							// The usage span of the cell being left, derived from now and the
							// moment it was first seen.
							Long timeInMilliseconds = RadiobasesDaoTool.CalcularTimeUtilizacion(rb.getDate().getTime(),lastRadiobase.getDate().getTime());

							Radiobases rbOld = null;
							try
							{
								// A failing lookup is logged and leaves rbOld null, so the cell is
								// inserted as a new row.
								rbOld = radiobasesDao.queryBuilder().where(RadiobasesDao.Properties.Cid.eq(lastRadiobase.getCid())).unique(); 
							}
							catch (Exception e)
							{	
								Log.w("ETK Service", e.getMessage());
							}							

							// A known cell gets the new span added to its stored total, e.g. 60000
							// stored plus 30000 now gives 90000.
							if (rbOld != null)
							{

								rbOld.setLac(lastRadiobase.getLac());
								rbOld.setDate(lastRadiobase.getDate());
								rbOld.setType(lastRadiobase.getType());
								long timeMilliseconds = rbOld.getTimeInMillisecondsUso();
								rbOld.setTimeInMillisecondsUso(timeInMilliseconds + timeMilliseconds);

								radiobasesDao.update(rbOld);
							}
							else
							{
								// A cell seen for the first time is stored with this one span as
								// its usage.
								lastRadiobase.setTimeInMillisecondsUso(timeInMilliseconds);

								radiobasesDao.insert(lastRadiobase);
							}

							// The new cell becomes current, timestamped now, and its own span
							// starts counting.
							lastRadiobase = rb;
						}
					}
					else
					{
						Radiobases rb = new Radiobases();
						rb.setCid(cellInfo[0]);
						rb.setLac(cellInfo[2]);
						rb.setType(cellInfo[1]);
						rb.setDate(new Date());

						lastRadiobase = rb;
					}

					// Converts the GSM ASU reading to dBm as 2 × ASU − 113, e.g. ASU 20 gives −73
					// dBm.
					int sign = signalStrength.getGsmSignalStrength() * 2 - 113;
					sendWidgetUpdate(service, cellInfo[0] + "", CellInfoUtil.networkTypeName(cellInfo[1]), sign);						
				} 
			}
			catch (Exception e)
			{
				Log.w("ETK Service", e.getMessage());
			}
		}		
	}

	/**
	 * Each widget variant gets an explicit broadcast only when its preference is on; both carry
	 * the same "cid", "tec" and "senal" extras.
	 */
	private void sendWidgetUpdate(Context context, String cid, String tecnologia, int senal)
	{
		if(AppConfiguracionTool.getWidgetOnBlanco(context))
		{
			Intent intentUdp = new Intent(context, WidgetMain_blanco.class);
			intentUdp.setAction("com.jalveza.widget.blanco.action.UPDATE");
			intentUdp.putExtra("cid", cid);
			intentUdp.putExtra("tec", tecnologia);
			intentUdp.putExtra("senal", senal);
			sendBroadcast(intentUdp);
		}

		if(AppConfiguracionTool.getWidgetOnNegro(context))
		{
			Intent intentUdp = new Intent(context, WidgetMain_negro.class);
			intentUdp.setAction("com.jalveza.widget.negro.action.UPDATE");
			intentUdp.putExtra("cid", cid);
			intentUdp.putExtra("tec", tecnologia);
			intentUdp.putExtra("senal", senal);
			sendBroadcast(intentUdp);
		}
	}

	/**
	 * Turns the session-time broadcast into a bubble redraw with that many seconds left.
	 */
	public class TimeReceiver extends BroadcastReceiver
	{		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();

			// −1 is the value that hides the countdown; it stays when the broadcast has no extras,
			// because bundle is then null and the read throws.
			Long time = (long) -1;

			try
			{
				// A bundle without the "time" key returns 0, which starts a zero-length countdown
				// that finishes right away.
				time = bundle.getLong("time");
			}
			catch (Exception e)
			{
				Log.w("Servicio", "No se puede entender el tiempo del Broadcast");
			}		

			updateBubble(time);
		}		
	}

	/**
	 * −1 hides the time section and stops any countdown; any other value shows the clock icon and
	 * counts down from that many seconds.
	 */
	private void startCountdown(Long timeInSeconds)
	{
		if (timeInSeconds != -1)
		{
			// Both branches restart the timer; only with the bubble attached is the text also
			// reset to white, undoing the low-time color set in onTick.
			if (bubbleShown)
			{
				if(countDownTimer != null){
					countDownTimer.cancel();
					countDownTimer = null;
				}

				if(timeImage != null) {
					timeImage.setVisibility(View.VISIBLE);
				}

				IconicsDrawable iconOnlineTime = new IconicsDrawable(this)
						.icon(GoogleMaterial.Icon.gmd_access_time)
						.color(Color.WHITE)
						.sizeDp(10);

				timeImage.setImageDrawable(iconOnlineTime);

				if(timeText != null) {
					timeText.setVisibility(View.VISIBLE);
				}

				// Seconds become milliseconds with a one-second tick, e.g. 3600 gives a 3,600,000
				// ms countdown.
				countDownTimer = new BubbleCountdown(timeInSeconds * 1000, 1000);
				countDownTimer.start();

				timeText.setTextColor(Color.WHITE);
			}
			else
			{    				
				if(timeImage != null){
					timeImage.setVisibility(View.VISIBLE);
				}

				IconicsDrawable iconOnlineTime = new IconicsDrawable(this)
						.icon(GoogleMaterial.Icon.gmd_access_time)
						.color(Color.WHITE)
						.sizeDp(10);

				timeImage.setImageDrawable(iconOnlineTime);

				if(timeText != null) {
					timeText.setVisibility(View.VISIBLE);
				}

				if (countDownTimer != null) countDownTimer.cancel();
				countDownTimer = new BubbleCountdown(timeInSeconds * 1000, 1000);
				countDownTimer.start();
			}
		}
		else
		{				
			if(countDownTimer != null){
				countDownTimer.cancel();
				countDownTimer = null;
			}

			if(timeImage != null){
				timeImage.setVisibility(View.GONE);
			}

			if(timeText != null) {
				timeText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Renders the remaining session time into the bubble once per second.
	 */
	public class BubbleCountdown extends CountDownTimer
	{
		public BubbleCountdown(long startTime, long interval)
		{
			super(startTime, interval);
		}

		@Override
		public void onFinish()
		{
			timeText.setText("00:00:00"); 

			// When time runs out the bubble goes away unless the traffic section still shows, and
			// a portal check then decides whether the session really ended.
			removeBubbleIfHidden();

			new WifiTimeoutTask().execute();
		}   

		@Override
		public void onTick(long millisUntilFinished)
		{
			long seconds = millisUntilFinished / 1000;
			// At 300 seconds or less left the text turns to the low-progress color and stays that
			// way until startCountdown resets it.
			if (seconds <= 300){
				timeText.setTextColor(getResources().getColor(R.color.progressbarLow));
			}

			// Splits seconds into hours, minutes and seconds, e.g. 3725 gives 01:02:05.
			String hms = String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60));
			timeText.setText(hms);
		}
	}

	/**
	 * Runs after the countdown ends; a result of 1 shows the end-of-time toast and clears every
	 * stored session row.
	 */
	private class WifiTimeoutTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... arg0)
		{
			return ConnectionStatus.checkCaptivePortal();
		}

		@Override
		protected void onPostExecute(Integer exito)
		{
			if (exito == 1)
			{
				Toast.makeText(Servicio.this, Servicio.this.getResources().getText(R.string.wifi_online_burbuja_fintiempo),Toast.LENGTH_LONG).show();
				((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao().deleteAll();
			}
		}		
	}

	/**
	 * The bubble is redrawn at once with −1, so the time stays hidden until WifiCheckTask,
	 * checkWifiOnlineTime and WifiTimeLoadTask supply real seconds.
	 */
	private void refreshWifiState()
	{
		if (ConnectionStatus.isConnected(this))
		{
			new WifiCheckTask().execute();
		}

		updateBubble((long) -1);
	}

	/**
	 * Handles both connectivity changes and the app's config-change action.
	 */
	public class NetworkReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshWifiState();

			ConnectivityManager connMger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connMger.getActiveNetworkInfo();

			if (AppConfiguracionTool.getShowCaptivePortal(context))
			{
				// Without an active network or on a non-Wi-Fi one, the login notification posted
				// by showSessionNotification (id 201587) is cancelled and a Wi-Fi-disconnected
				// broadcast goes out.
				if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI)
				{
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(201587);

					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction("com.jalveza.wifi.desconectada");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					context.sendBroadcast(intentBroadcast); 
				}
				else
				{
					// Each broadcast runs the portal check on AsyncTask's shared thread pool,
					// separate from the default AsyncTask queue.
					new SessionCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,context);
				}
			}
		}
	}

	/**
	 * Asks PortalTool for the remaining seconds of the stored session; 0 leaves the bubble as it
	 * is.
	 */
	private class WifiTimeLoadTask extends AsyncTask<Void, Void, Long>
	{
		@Override
		protected Long doInBackground(Void... arg0)
		{
			return PortalTool.getSessionSeconds(wifiOnline);
		}

		@Override
		protected void onPostExecute(Long exito)
		{
			if (exito != 0)
			{
				updateBubble(exito);
			}
		}		
	}

	/**
	 * Decides from the connection type and preferences whether the bubble is shown or removed.
	 */
	public void updateBubble(Long timeInSeconds)
	{
		int stat = ConnectionStatus.getConnectionType(this);

		if (stat == -1)
		{
			// A type of −1 shows the bubble without consulting the per-network preferences.
			showBubble(timeInSeconds);
		}
		else if (stat == ConnectivityManager.TYPE_WIFI && AppConfiguracionTool.getShowBurbujaInWIFI(this) || stat == ConnectivityManager.TYPE_MOBILE && AppConfiguracionTool.getShowBurbujaInDATA(this))
		{
			// && binds tighter than ||, so this reads (Wi-Fi and the Wi-Fi preference) or (mobile
			// and the data preference); every other type removes the bubble.
			showBubble(timeInSeconds);
		}
		else
		{
			removeBubble();
		}
	}

	/**
	 * Every call tears the bubble down and inflates fresh views, hides every section, turns on
	 * those the preferences allow, and removes the bubble again if none ended up visible, e.g. the
	 * time preference alone with −1 seconds.
	 */
	public void showBubble(Long timeInSeconds)
	{
		removeBubble();

		if (AppConfiguracionTool.getShowBurbuja(this) || AppConfiguracionTool.getShowBurbujaTraffic(this))
		{			
			createBubble();

			if(timeImage != null){
				timeImage.setVisibility(View.GONE);
			}

			if(timeText != null){
				timeText.setVisibility(View.GONE);
			}

			if(trafficImage != null){
				trafficImage.setVisibility(View.GONE);
			}

			if(uploadImage != null){
				uploadImage.setVisibility(View.GONE);
			}

			if(downloadImage != null){
				downloadImage.setVisibility(View.GONE);
			}

			if(uploadText != null){
				uploadText.setVisibility(View.GONE);
			}

			if(downloadText != null){
				downloadText.setVisibility(View.GONE);
			}

			if (AppConfiguracionTool.getShowBurbuja(this))
			{
				startCountdown(timeInSeconds);
			}

			if (AppConfiguracionTool.getShowBurbujaTraffic(this))
			{
				startTrafficMonitor();
			}

			removeBubbleIfHidden();
		}
	}

	/**
	 * Startup and connectivity check; a result of 1 clears stored session rows, any other result
	 * looks for a stored session to load its time.
	 */
	private class WifiCheckTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... arg0)
		{
			return ConnectionStatus.checkCaptivePortal();
		}

		@Override
		protected void onPostExecute(Integer exito)
		{
			if (exito == 1)
			{
				((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao().deleteAll();
			}
			else
			{
				checkWifiOnlineTime();
			}
		}
	}

	/**
	 * Fires the no-coverage alert once its delay passes; the 30-second tick does nothing.
	 */
	public class CoberturaTimer extends CountDownTimer
	{
		public CoberturaTimer(long startTime)
		{
			super(startTime, 30000);
		}

		@Override
		public void onFinish()
		{
			// Cleared first so a later loss of coverage can arm a new timer.
			coberturaTimer = null;

			// When the alert is disabled at finish, this one alert is skipped and alerts are
			// re-enabled for the next timer.
			if(alertEnabled)
			{				
				showCoberturaOffNotification();				
			}
			else
			{				
				alertEnabled = true;			
			}
		}

		@Override
		public void onTick(long millisUntilFinished){}
	}

	/**
	 * Arms the delay only when none is pending, so repeated out-of-service events do not restart
	 * it.
	 */
	public void startCoberturaTimer()
	{
		if(coberturaTimer == null)
		{
			try
			{	
				int interval = 0;

				// Setting 1 to 5 maps to 1, 2, 3, 5 or 10 minutes; any other value keeps 0 and
				// gives a timer that finishes at once.
				switch(AppConfiguracionTool.getCoberturaAlarmTime(this))
				{
					case 1: interval = 1; break;
					case 2: interval = 2; break;
					case 3: interval = 3; break;
					case 4: interval = 5; break;
					case 5: interval = 10; break;
				}

				// e.g. setting 4 gives 5 × 60 × 1000 = 300000 ms.
				coberturaTimer = new CoberturaTimer((interval * 60) * 1000);
				coberturaTimer.start();
			}
			catch (Exception e){}
		}

		// Alerts are re-enabled even when a timer was already pending.
		alertEnabled = true;
	}

	/**
	 * Stops a pending delay and always clears the no-coverage notification and its repeating
	 * alarm, even when no timer was armed.
	 */
	public void cancelCoberturaTimer()
	{
		if(coberturaTimer != null)
		{		
			try
			{
				alertEnabled = false;
				coberturaTimer.cancel();
				coberturaTimer = null;
			}
			catch (Exception e){}
		}	

		try{
			cancelCoberturaNotification();
		} catch (Exception e){}
	}

	/**
	 * Portal check run for each Wi-Fi connectivity broadcast; a result of 1 posts the login
	 * notification.
	 */
	private class SessionCheckTask extends AsyncTask<Context, Void, Integer>
	{
		Context context = null;

		@Override
		protected Integer doInBackground(Context... contexto)
		{		
			context = contexto[0];

			return ConnectionStatus.checkCaptivePortal();
		}

		@Override
		protected void onPostExecute(Integer exito)
		{
			if (exito == 1)
			{
				showSessionNotification();
			}
		}
	}

	/**
	 * Opens the system overlay-permission screen for this package when overlays are not allowed;
	 * NEW_TASK is needed because a service starts the activity.
	 */
	@TargetApi(23)
	public void requestOverlayPermission()
	{
		if(Build.VERSION.SDK_INT >= 23)
		{
			if(!Settings.canDrawOverlays(this))
			{
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}

	/**
	 * Removes the bubble once both the time and the traffic sections are hidden.
	 */
	private void removeBubbleIfHidden()
	{
		if (timeImage.getVisibility() == View.GONE && trafficImage.getVisibility() == View.GONE)
		{
			removeBubble();
		}
	}

	/**
	 * removeView calls run in order; an exception from any of them, such as for a view not
	 * attached, is swallowed and skips the rest, including the nulling.
	 */
	private void removeBubble()
	{
		bubbleShown = false;

		// The traffic updater stops with the bubble that it fills.
		if (handler != null)
			handler.removeCallbacks(trafficUpdater);

		try
		{
			windowManager.removeView(timeBubble);
			windowManager.removeView(deleteBubble);
			windowManager.removeView(deleteBubbleAnim);

			windowManager = null;
			timeBubble = null;
			deleteBubble = null;
			deleteBubbleAnim = null;
		}
		catch (Exception e) {}
	}

	/**
	 * Picks the icon from the connection type, shows the traffic views, and starts a one-second
	 * counter loop from fresh baselines.
	 */
	private void startTrafficMonitor()
	{
		int tipoConexion = ConnectionStatus.getConnectionType(this);

		// Other types leave the traffic views hidden.
		if (tipoConexion == ConnectivityManager.TYPE_MOBILE)
		{
			IconicsDrawable networkIcon = new IconicsDrawable(this)
					.icon(GoogleMaterial.Icon.gmd_network_cell)
					.color(Color.WHITE)
					.sizeDp(10);

			trafficImage.setImageDrawable(networkIcon);
		}

		if (tipoConexion == ConnectivityManager.TYPE_WIFI)
		{
			IconicsDrawable wifiIcon = new IconicsDrawable(this)
					.icon(GoogleMaterial.Icon.gmd_wifi)
					.color(Color.WHITE)
					.sizeDp(10);

			trafficImage.setImageDrawable(wifiIcon);
		}	

		if (tipoConexion == ConnectivityManager.TYPE_MOBILE || tipoConexion == ConnectivityManager.TYPE_WIFI)
		{
			if (trafficImage != null)
			{
				trafficImage.setVisibility(View.VISIBLE);
			}
			if (uploadImage != null)
			{
				uploadImage.setVisibility(View.VISIBLE);
			}
			if (downloadImage != null)
			{
				downloadImage.setVisibility(View.VISIBLE);
			}
			if (uploadText != null)
			{
				uploadText.setVisibility(View.VISIBLE);
			}
			if (downloadText != null)
			{
				downloadText.setVisibility(View.VISIBLE);
			}
			
			IconicsDrawable iconUpload = new IconicsDrawable(this)
					.icon(GoogleMaterial.Icon.gmd_arrow_upward)
					.color(Color.WHITE)
					.sizeDp(8);

			uploadImage.setImageDrawable(iconUpload);

			IconicsDrawable iconDownload = new IconicsDrawable(this)
					.icon(GoogleMaterial.Icon.gmd_arrow_downward)
					.color(Color.WHITE)
					.sizeDp(8);

			downloadImage.setImageDrawable(iconDownload);

			uploadText.setTextColor(Color.WHITE);
			downloadText.setTextColor(Color.WHITE);
			
			if(uploadText != null){
				uploadText.setText("0");
			}

			if(downloadText != null){
				downloadText.setText("0");
			}

			// Drops the previous loop before making a new handler, so only one updater runs.
			if(handler != null){
				handler.removeCallbacks(trafficUpdater);
				handler = null;
			}

			handler = new Handler();

			// Baselines are read now, so the first update shows only the bytes of its first
			// second.
			lastRxBytes = TrafficStats.getTotalRxBytes();
			lastTxBytes = TrafficStats.getTotalTxBytes();
			
			handler.postDelayed(trafficUpdater, 1000);
		}
	}

	// Actualiza cada segundo los bytes enviados y recibidos desde la ultima lectura
	private final Runnable trafficUpdater = new Runnable()
	{
        @Override
        public void run()
		{
            // Bytes since the last read; adding them back moves the baseline to the current total,
            // e.g. 1,000,000 then 1,050,000 shows 50,000 bytes received.
            long bytesIn = TrafficStats.getTotalRxBytes() - lastRxBytes;
			long bytesOut = TrafficStats.getTotalTxBytes() - lastTxBytes;
			
            lastRxBytes += bytesIn;
            lastTxBytes += bytesOut;

			if (uploadText != null)
			{
				uploadText.setText(Formatter.formatShortFileSize(Servicio.this, bytesOut));
			}
			
			if (downloadText != null)
			{
				downloadText.setText(Formatter.formatShortFileSize(Servicio.this, bytesIn));
			}
			
            // The updater reschedules itself and only stops when its callbacks are removed in
            // startTrafficMonitor or removeBubble.
            handler.postDelayed(this, 1000);
        }
    };

	/**
	 * Inflates the bubble and both drop targets, wires the drag and tap handling, and adds all
	 * three views to the window.
	 */
	private void createBubble()
	{
		try
		{
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// Screen size is taken once here, so the drop zone keeps the size the screen had when
			// the bubble was built.
			final int width = size.x;
			final int height = size.y;
			final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			timeBubble = inflater.inflate(R.layout.burbuja_onlinetime, null);
			deleteBubble = inflater.inflate(R.layout.burbuja_onlinedelete, null);
			deleteBubbleAnim = inflater.inflate(R.layout.burbuja_onlinedelete_anime, null);			

			timeBubbleBack = (RelativeLayout) timeBubble.findViewById(R.id.burbuja_time_back_layout);
			timeImage = (ImageView) timeBubble.findViewById(R.id.burbuja_time_image);
			timeText = (TextView) timeBubble.findViewById(R.id.burbuja_text);

			trafficImage = (ImageView) timeBubble.findViewById(R.id.burbuja_trafic_image);
			uploadImage = (ImageView) timeBubble.findViewById(R.id.burbuja_trafic_upload_image);
			downloadImage = (ImageView) timeBubble.findViewById(R.id.burbuja_trafic_download_image);
			uploadText = (TextView) timeBubble.findViewById(R.id.burbuja_trafic_upload_text);
			downloadText = (TextView) timeBubble.findViewById(R.id.burbuja_trafic_download_text);

			timeBubbleBack.setBackgroundResource(BubbleHelper.getBubbleDrawableRes(this));

			// NOT_FOCUSABLE leaves key input with whatever is underneath; the window type comes
			// from OverlayTypes.
			final LayoutParams paramsBurbuja = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, OverlayTypes.getOverlayWindowType(), LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			paramsBurbuja.gravity = Gravity.TOP | Gravity.LEFT;
			paramsBurbuja.x = 0;
			paramsBurbuja.y = 10;

			// Both drop-target views share these params and sit at the same spot, 20 px above the
			// bottom center.
			final LayoutParams paramsBorrar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, OverlayTypes.getOverlayWindowType(), LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			paramsBorrar.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			paramsBorrar.y = 20;

			timeBubble.setOnTouchListener(new View.OnTouchListener()
			{
				private int estadoX;
				private int estadoY;
				private int trackX;
				private int trackY;

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean result = false;
					int X = (int) event.getRawX();
					int Y = (int) event.getRawY();
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
						case MotionEvent.ACTION_DOWN:

							result = true;
							// Records where the bubble and the finger started so ACTION_MOVE can
							// offset from them.
							estadoX = paramsBurbuja.x;
							estadoY = paramsBurbuja.y;
							trackX = X;
							trackY = Y;
							break;

						case MotionEvent.ACTION_UP:

							result = true;

							// A tap with the time section visible opens WifiNautaOnLine;
							// otherwise, with traffic visible, it opens data-usage or Wi-Fi
							// settings for the current connection.
							if (!dragging)
							{
								if (timeImage.getVisibility() == View.VISIBLE)
								{
									Intent intentTo = new Intent();
									intentTo.setComponent(new ComponentName(Servicio.this, WifiNautaOnLine.class));
									intentTo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intentTo);
								}
								else if (trafficImage.getVisibility() == View.VISIBLE)
								{
									switch (ConnectionStatus.getConnectionType(Servicio.this))
									{
										case ConnectivityManager.TYPE_MOBILE:
											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
											try {
												startActivity(intent);
											} catch (ActivityNotFoundException e) {
												// A phone without this settings screen: the tap opens nothing
											}
											break;
										case ConnectivityManager.TYPE_WIFI:
											Intent intentWifi = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
											intentWifi.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
											startActivity(intentWifi);
											break;
									}
								}
							}

							dragging = false;

							deleteBubble.setVisibility(View.GONE);
							deleteBubbleAnim.setVisibility(View.GONE);

							// Soltar la burbuja en la zona inferior central la elimina
							if (paramsBurbuja.y >= height * 0.80
								&& paramsBurbuja.y <= height * 0.99
								&& paramsBurbuja.x >= width * 0.30
								&& paramsBurbuja.x <= width * 0.55)
							{
								removeBubble();
							}
							else
							{
								// The saved position is applied the next time createBubble runs.
								AppConfiguracionTool.setRelojPosicionX(Servicio.this, paramsBurbuja.x);
								AppConfiguracionTool.setRelojPosicionY(Servicio.this, paramsBurbuja.y);
							}

							break;
						case MotionEvent.ACTION_MOVE:

							result = true;
							int dX = X - trackX;
							int dY = Y - trackY;
							// New position is start plus finger offset, e.g. start x 100 and a 40
							// px move gives 140.
							paramsBurbuja.x = estadoX + dX;
							paramsBurbuja.y = estadoY + dY;

							// Moves of 10 px or less reposition the bubble but do not count as a
							// drag, so the gesture can still open a screen as a tap.
							if (dX > 10 || dX < -10 || dY > 10 || dY < -10)
							{
								dragging = true;
								deleteBubble.setVisibility(View.VISIBLE);

								// The zone is 80–99% of screen height and 30–55% of width, e.g. y
								// 1536–1900 and x 324–594 on a 1080 × 1920 screen; inside it the
								// animated target replaces the plain one.
								if (paramsBurbuja.y >= height * 0.80
									&& paramsBurbuja.y <= height * 0.99
									&& paramsBurbuja.x >= width * 0.30
									&& paramsBurbuja.x <= width * 0.55)
								{
									deleteBubbleAnim.setVisibility(View.VISIBLE);
									deleteBubble.setVisibility(View.GONE);
								}
								else
								{
									deleteBubble.setVisibility(View.VISIBLE);
									deleteBubbleAnim.setVisibility(View.GONE);
								}
							}

							windowManager.updateViewLayout(timeBubble, paramsBurbuja);

							break;
					}
					return result;
				}
			});

			try
			{
				// addView throws when overlays are not allowed; the permission screen is then
				// opened and bubbleShown stays false.
				windowManager.addView(timeBubble, paramsBurbuja);
				windowManager.addView(deleteBubble, paramsBorrar);
				windowManager.addView(deleteBubbleAnim, paramsBorrar);
				bubbleShown = true;
				deleteBubble.setVisibility(View.GONE);
				deleteBubbleAnim.setVisibility(View.GONE);

				// The saved position is applied only after the views were added.
				paramsBurbuja.x = AppConfiguracionTool.getRelojPosicionX(Servicio.this);
				paramsBurbuja.y = AppConfiguracionTool.getRelojPosicionY(Servicio.this);
				windowManager.updateViewLayout(timeBubble, paramsBurbuja); 
			}
			catch (Exception e)
			{
				requestOverlayPermission();
			}
		}

		catch (Exception e)
		{
			Log.w("Servicio_Burbuja", "Error en la burbuja");
		}
	}

	/**
	 * Loads the single stored session row; an exception from the query is swallowed and leaves
	 * wifiOnline as it was, and a non-null row starts the time load.
	 */
	public void checkWifiOnlineTime()
	{
		wifiOnlineDao = ((ApplicationETK) getApplication()).getDaoSession().getWifionlinedbDao();
		try{
			wifiOnline = wifiOnlineDao.queryBuilder().unique();
		}
		catch (Exception e){}

		if (wifiOnline != null)
		{
			new WifiTimeLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Posts the login notification under id 201587, the id NetworkReceiver cancels when Wi-Fi goes
	 * away; a tap opens Nauta with its parent stack.
	 */
	public void showSessionNotification()
	{
		try
		{
			if(Build.VERSION.SDK_INT >= 26)
			{
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				String channelId = "etkservicestarsession";
				NotificationChannel channel = new NotificationChannel(channelId, "etkservicestarsession", NotificationManager.IMPORTANCE_DEFAULT);
				channel.setLightColor(Color.TRANSPARENT);
				channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
				notificationManager.createNotificationChannel(channel);
			}

			NotificationCompat.Builder notifySession = new NotificationCompat.Builder(this, "etkservicestarsession")
					.setSmallIcon(R.mipmap.ic_notification)
					.setContentTitle(getResources().getString(R.string.wifi_loginnauta_notificacion_title))
					.setContentText(getResources().getString(R.string.wifi_loginnauta_notificacion_text));

			Intent targetIntent = new Intent(Servicio.this,Nauta.class);       
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(Servicio.this);
			stackBuilder.addParentStack(Nauta.class);
			stackBuilder.addNextIntent(targetIntent);

			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			notifySession.setContentIntent(contentIntent);

			NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.notify(201587, notifySession.build()); 
		}
		catch (Exception e)
		{
			Log.w("ETK service", e.getMessage());
		}
	}

	/** Posts the no-coverage notification (id 201588); the alarm's alarmRepeatNotification posts it again. */
	public static void notifyCoberturaOff(Context context)
	{
		// Alternating off and on durations in milliseconds, starting with no delay.
		long[] vibrate = new long[] { 0, 100, 100, 100, 100, 100, 400, 300, 100, 300, 100, 300, 400,100, 100, 100, 100, 100, 300 };

		// The LED blinks red, 3 s on and 3 s off.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_notification_outsignal).setContentTitle(context.getString(R.string.servicio_notificacion_coberturaoff_title)).setContentText(context.getString(R.string.servicio_notificacion_coberturaoff_text)).setLights(Color.RED, 3000, 3000);

		if (AppConfiguracionTool.getIsCoberturaVibrar(context))
		{
			mBuilder.setVibrate(vibrate);
		}

		if (AppConfiguracionTool.getIsCoberturaSonar(context))
		{
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}

		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.notify(201588, mBuilder.build());
	}

	/**
	 * Posts the alert once, then, for repeat settings 1 to 4, sets a repeating alarm every 5, 10,
	 * 30 or 60 minutes starting now; other values post only once.
	 */
	private void showCoberturaOffNotification()
	{
		notifyCoberturaOff(this);

		int IntervalInMillis = 0;

		switch (AppConfiguracionTool.getCoberturaAlarmRepeat(this))
		{
			case 1:
				IntervalInMillis = 300000; //5 minutos
				break;
			case 2:
				IntervalInMillis = 600000;  //10 minutos
				break;
			case 3:
				IntervalInMillis = 1800000;  //30 minutos
				break;
			case 4:
				IntervalInMillis = 3600000; //60 minutos
				break; 
		}

		if (IntervalInMillis != 0)
		{
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			Intent alarmIntent = new Intent(this, alarmRepeatNotification.class);
			// Same request code and intent as in cancelCoberturaNotification, so both build a
			// matching PendingIntent and the cancel there stops this alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), IntervalInMillis, pendingIntent);
		}
	}

	/**
	 * Removes the no-coverage notification and the repeating alarm that re-posts it.
	 */
	private void cancelCoberturaNotification()
	{
		NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationMgr.cancel(201588);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, alarmRepeatNotification.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Makes the service foreground with a silent, low-importance notification under id 10101 that
	 * opens MainActivity; onCreate calls it only on API 26 and later.
	 */
	private void createForegroundNotification()
	{
		if(Build.VERSION.SDK_INT >= 26)
		{
			NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			String channelId = "etkservice";
			NotificationChannel channel = new NotificationChannel(channelId, "etkservice", NotificationManager.IMPORTANCE_LOW);
			channel.setLightColor(Color.TRANSPARENT);
			channel.setSound(null, null);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder notifyForeground = new NotificationCompat.Builder(this, "etkservice")
				.setSmallIcon(R.mipmap.ic_notification_service)
				.setShowWhen(false)
				.setSound(null);

		Intent targetIntent = null;
		TaskStackBuilder stackBuilder = null;

		targetIntent = new Intent(Servicio.this,MainActivity.class);
		stackBuilder = TaskStackBuilder.create(Servicio.this);
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(targetIntent);

		PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyForeground.setContentIntent(contentIntent);

		startForeground(10101, notifyForeground.build());
	}
}
