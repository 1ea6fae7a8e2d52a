/*
 * A shared base activity for the app's screens. It starts and binds the courier background service
 * and talks to it through a `CourierServiceApi` binder proxy. The service calls back through a
 * `ServiceListener` stub, and each callback goes to an overridable hook such as
 * `onHandleJobsUpdated` or `onLogin`. The class also runs runtime permission requests, hands
 * barcode scans to an external or built-in scanner, and loads and saves a `Config` object as a
 * marshalled `Parcel` in a private file. `onStart` binds and `onStop` unbinds, so the proxy is
 * normally present only while the activity is started.
 */
package pcl.courier;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends FragmentActivity  {
	/**
	 * Comma-separated scanner format names; the product subset below holds only the retail codes.
	 */
	public static final String ONE_D_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128";
	public static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13";
	protected static MyApp myApp = MyApp.getInstance();
	protected Config m_config = new Config();
	protected CourierServiceApi m_courierServiceApi = null;
	protected Intent m_service = null;
	protected Handler m_handler = new Handler();
	protected boolean m_connected = false;
	protected boolean m_bound = false;
	protected boolean m_isVisible = false;
	protected boolean m_permissionGPS = false;
	protected boolean m_permissionBackgroundGPS = false;
	protected boolean m_permissionStorage = false;
	protected boolean m_permissionCamera = false;
	protected boolean m_permissionPhone = false;
	/**
	 * Uptime in milliseconds taken in `onStart`; `dispatchKeyEvent` compares key down times
	 * against it.
	 */
	protected long m_resumed = 0;
	/**
	 * Cleared when a scan starts and set only when a non-empty scan result comes back, so
	 * subclasses can tell whether the last scan returned content.
	 */
	protected boolean m_scanned = false;
	protected ImageButton burger = null;

	private String ZXING_SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	/**
	 * Null and empty input are ignored. The three keywords are swapped for portal addresses built
	 * from the service's server, session and push session, so they need a bound service. Any other
	 * string is opened as given.
	 */
	protected void openUrl(String theUrl)
	{

		if(theUrl==null)
			return;
		if(theUrl.isEmpty())
			return;
		if(theUrl.equals("TOOLS"))
			theUrl = String.format("https://%s/x2/portal/%s/menu?push=%s", getServer(), getSession(),  getPushSession());
		if(theUrl.equals("HELP"))
			theUrl = String.format("https://%s/x2/portal/%s/tt/help.html?push=%s", getServer(), getSession(),  getPushSession());
		if(theUrl.equals("CHAT"))
			theUrl = String.format("https://%s/x2/portal/%s/chat?push=%s", getServer(), getSession(),  getPushSession());
		BrowserView.OpenUrl(getApplicationContext(), theUrl);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Handles the L1 hardware button as a scan trigger. The press is consumed even when it is
		// ignored.
		if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1)
		{
			// Key down times use the same uptime clock as `m_resumed`, so a press that began
			// before the activity last started does not trigger a scan.
			if(event.getDownTime() > m_resumed)
				scanBarcode();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	public void hideKeyboard()
	{
		View focusView = getCurrentFocus();
		if(focusView != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	class CourierServiceConnection implements ServiceConnection
	{

		/**
		 * Runs when the bind from `startService` completes. It stores the proxy, registers the
		 * listener, resends saved statuses, runs the connect hook, and then refreshes jobs only if
		 * the service reports a logged-in user.
		 */
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{
			m_courierServiceApi = CourierServiceApi.Stub.asInterface(service);
			m_bound = true;

			try
			{
				if(m_courierServiceApi != null)
				{
					m_courierServiceApi.addListener(m_serviceListener);
					// Runs after the listener is registered, so any callbacks the resent statuses
					// cause can reach this activity.
					myApp.sendSavedStatusList(m_courierServiceApi);
				}
			}
			catch(RemoteException e)
			{
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			onServiceConnect();

			try
			{
				// Jobs are only pushed to the subclass for a logged-in session; otherwise the
				// connect hook is the last step.
				if(m_courierServiceApi == null || m_courierServiceApi.isLoggedIn() == false)
				{
					return;
				}
				onHandleJobsUpdated();
			}
			catch(RemoteException e)
			{
				e.printStackTrace();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * The `finally` block clears the proxy and bound flag even when removing the listener
		 * throws.
		 */
		public void onServiceDisconnected(ComponentName componentName)
		{
			try
			{
				if(m_courierServiceApi != null && m_serviceListener != null)
					m_courierServiceApi.removeListener(m_serviceListener);
			}
			catch(RemoteException e)
			{
				e.printStackTrace();
			}
			catch(Throwable e)
			{
				e.printStackTrace();

			}
			finally
			{
				m_courierServiceApi = null;
				m_bound = false;
			}
		}
	}

	/**
	 * Called from the service listener. It stores the user and session, refreshes the status
	 * display, and persists the config so a later `launchCheckLogin` can reuse the session.
	 */
	protected void onLogin(String theUser, String theSession) {
		myApp.setGoogle(false);
		m_config.setUser(theUser);
		m_config.setSession(theSession);
		updateOnlineStats();
		writeConfig();
	}

	protected void onForcelogout() {

	}

	protected void onHandleJobsUpdated() {
	}

	protected void onLeftGeofence() {
	}

	//Called when the service is connected to us.
	protected void onServiceConnect() {
	}

	protected void updateOnlineStats() {
	}

	protected int getFixAccuracy() {
		Location loc = getLastLocation();
		if(loc != null) {
			float acc = loc.getAccuracy();
			// Maps accuracy in metres to a 5–100 score, higher meaning tighter. For example, 30 m
			// gives 70, and 97 m or 150 m (capped at 100) both give the floor of 5. An accuracy of
			// exactly 0 returns 1, and -1 means no location is available.
			return acc==0?1:Math.max(100 - Math.round(Math.min(acc, 100)), 5);
		}
		return -1;
	}

	protected String getPushSession() {
		try {
			// Any failure, including a missing proxy, returns null instead of throwing.
			return m_courierServiceApi.getPushSession();
		} catch(Exception e) {
			return null;
		}
	}

	public void refreshJobs() {
		try {
			if(m_courierServiceApi != null) {
				m_courierServiceApi.getUpdates();
			}

		} catch (RemoteException e) {
		}
	}

	protected Location getLastLocation() {
		Location loc = null;
		try {
			if(m_courierServiceApi!=null)
				loc = m_courierServiceApi.getCurrentLocation();
		} catch (RemoteException e) {
		}
		return loc;
	}

	protected long getLastFixSeconds(){
		Location loc = getLastLocation();
		if(loc!=null){
			// Age of the last fix in whole seconds, measured against wall-clock time.
			return (new Date().getTime() - loc.getTime()) / 1000;
		}
		return -1;
	}

	protected float getFixAlpha(){
		// Fades linearly over five minutes with a floor of 0.2. For example, 60 s gives 1 - 60/300
		// = 0.8, and 240 s or more gives 0.2.
		float resVal = 1 - Math.min(getLastFixSeconds(),300) / 300f;
		if(resVal<0.2)
			resVal=(float) 0.2;
		return resVal;
	}

	/**
	 * Binder callback object registered with the service. Only `handleOpenUrl` moves its work to
	 * the main looper; the other methods call their hooks directly on whatever thread delivers the
	 * callback.
	 */
	class ServiceListener extends CourierServiceListener.Stub {

		public void handleJobsUpdated() throws RemoteException {
			try{
				onHandleJobsUpdated();
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		/**
		 * The boolean is not used; a forced logout always runs the hook and then the full
		 * `logout`.
		 */
		public void forcelogout(boolean msg)
		{
			onForcelogout();
			logout();
		}

		public void handleLogin(String theUser, String theSession) {
			onLogin(theUser, theSession);
		}

		public void leftGeofence() {
			onLeftGeofence();
		}

		public void locationChanged() {
			updateOnlineStats();
		}

		public void connectedState(boolean isConnected) {
			try {
				m_connected = isConnected;
				updateOnlineStats();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		public void handleOpenUrl(final String theUrl) {
			// URLs pushed by the service are only opened on the main job screen and are ignored
			// elsewhere.
			if(isMainScreen())
			{
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						openUrl(theUrl);
					}
				});

			}
		}
	};

	protected void terminate(){
		// Config is written before `finish` and `System.exit`, because the process ends right
		// afterwards.
		writeConfig();
		finish();
		System.exit(0);
	}

	protected void startService() {
		try {
			// The intent and connection are created lazily, because `onStop` nulls the connection
			// and each `onStart` needs a new one.
			if(m_service==null)
				m_service = CourierService.createIntent(this, CourierService.class);
			if(m_serviceConnection == null)
				m_serviceConnection = new CourierServiceConnection();
			// The service is started explicitly only when it is not found running, so it outlives
			// the binding. Binding with `BIND_AUTO_CREATE` happens on every call.
			if(isServiceRunning()==false)
			{
				startService(m_service);
			}
			bindService(m_service, m_serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			alertDialog(this,"Error Starting Service", e.getMessage());
		}
	}

	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Matches by fully qualified class name across every running service the system
			// reports.
			if ("pcl.courier.CourierService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	protected void stopService(){
		if(m_service!=null)
			this.stopService(m_service);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Recorded before binding so that key presses from before this start are filtered out.
			m_resumed = SystemClock.uptimeMillis();
			startService();
			m_isVisible = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_isVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		m_isVisible = false;
		if(m_serviceConnection!=null){
			// Paired with the bind in `onStart`. Nulling the connection makes the next start
			// create a fresh one.
			unbindService(m_serviceConnection);
			m_serviceConnection = null;
		}
	}

	///////BASIC PERMISSIONS///////
	protected void requestPermissionsExtended()
	{
		// From Q on, background location is a separate grant and needs the disclosure dialog
		// first. A grant the user has refused before returns without prompting.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			Permissons.PermissionsCheckResult result = Permissons.Check_BACKGROUND_LOCATION(this);
			m_permissionBackgroundGPS = result == Permissons.PermissionsCheckResult.Granted;
			if (result == Permissons.PermissionsCheckResult.Denied && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION))
				return;
			if(result != Permissons.PermissionsCheckResult.Granted)
			{
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Once the user has agreed, the disclosure is not shown again. The
						// agreement is stored before the request is made.
						if (m_config.getAgreed() == true)
							return;

						new AlertDialog.Builder(BaseActivity.this)
								.setTitle("Use of your location")
								.setMessage("This app collects location data to enable an accurate allocation of work and acquire detailed POD (Proof of Delivery) data; even when the app is closed or not in use. Do you agree to this?")
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										m_config.setAgreed(true);
										Permissons.Request_BACKGROUND_LOCATION(BaseActivity.this);
									}
								})
								.setNegativeButton("No", null).show();
					}
				});
			}
		}
		else
		{
			// Before Q, fine location also covers background use, so the flag mirrors the
			// fine-location result.
			m_permissionBackgroundGPS = m_permissionGPS;
		}
	}

	//Get Fine Location Permission//
	protected void requestPermissionsBasic()
	{
		Permissons.PermissionsCheckResult result = Permissons.Check_FINE_LOCATION(this);
		m_permissionGPS = result == Permissons.PermissionsCheckResult.Granted;
		// A denial for which the system wants a rationale is left alone instead of re-prompting.
		if (result == Permissons.PermissionsCheckResult.Denied && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
			return;
		// The background-location step follows from `onRequestPermissionsResult` once this request
		// is answered.
		if (m_permissionGPS == false)
			Permissons.Request_FINE_LOCATION(this);
	}

	protected void makeToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	//Get Storage Permission//
	protected void requestPermissionsStorage()
	{
		// Camera is checked first. Storage is only checked on a later call, after the camera is
		// granted, because each request step returns.
		Permissons.PermissionsCheckResult result = Permissons.Check_CAMERA(this);
		m_permissionCamera = result == Permissons.PermissionsCheckResult.Granted;
		if (result == Permissons.PermissionsCheckResult.Denied && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
			return;
		if (m_permissionCamera == false)
		{
			Permissons.Request_CAMERA(this);
			// The explanation is shown alongside the system prompt.
			DelayedAlert.display(this, true, "To take photos please allow this app to access your phones camera.");
			return;
		}

		result = Permissons.Check_STORAGE(this);
		m_permissionStorage = result == Permissons.PermissionsCheckResult.Granted;
		if (result == Permissons.PermissionsCheckResult.Denied && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			return;
		if (m_permissionStorage == false)
		{
			Permissons.Request_STORAGE(this);
			DelayedAlert.display(this, true, "To take photos please allow this app to write to your phones external storage.");
			return;
		}
	}

	protected void launchJobView()
	{
		// Skipped when already on the job screen. The start is posted to the main looper so the
		// method can be called from binder callbacks.
		if(!isMainScreen())
		{
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(Intent.ACTION_VIEW, null);
					i.setClass(BaseActivity.this, JobViewActivity.class);
					startActivity(i);
				}
			});
		}
	}

	public String getVersion()
	{
		String versionName = "5.00.64";
		int versionCode = 158;
		// Formats the two literals as "name (code)".
		return String.format("%s (%s)", versionName, versionCode);
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		for(int i = 0; i < permissions.length; i++){
			// Indexes into grantResults in step with permissions. Each result is compared with
			// PackageManager.PERMISSION_GRANTED.
			String permission = permissions[i];
			int result = grantResults[i];

			if(requestCode == Permissons.REQUEST_ACCESS_FINE_LOCATION)
			{
				if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) )
				{
					m_permissionGPS = result == PackageManager.PERMISSION_GRANTED;
					// Fine location is answered before background location is requested, whatever
					// the result.
					requestPermissionsExtended();
				}
			}
			if(requestCode == Permissons.REQUEST_ACCESS_BACKGROUND_LOCATION)
			{
				if (permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION) )
					m_permissionBackgroundGPS = result == PackageManager.PERMISSION_GRANTED;
			}
			if(requestCode == Permissons.REQUEST_WRITE_EXTERNAL_STORAGE)
			{
				if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					m_permissionStorage = result == PackageManager.PERMISSION_GRANTED;
				}
			}
			if(requestCode == Permissons.REQUEST_CAMERA)
			{
				if (permission.equals(Manifest.permission.CAMERA) )
				{
					m_permissionCamera = result == PackageManager.PERMISSION_GRANTED;
				}
			}
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myApp.setFinish(false);
		// The intent is built here as well as lazily in `startService`, so `stopService` has one
		// even before the first start.
		m_service = CourierService.createIntent(this, CourierService.class);
		// Defaults the result to `RESULT_OK` for any activity that started this one for a result.
		setResult(Activity.RESULT_OK);


	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		try
		{
			// Unregisters from the service before references are dropped, so callbacks stop
			// reaching this destroyed instance.
			if(m_courierServiceApi != null)
				m_courierServiceApi.removeListener(m_serviceListener);
			m_config = null;
			m_service = null;
			m_courierServiceApi = null;
			m_handler = null;
			m_serviceConnection = null;
			m_serviceListener = null;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	protected void prepareHamburger() {
		// The view is looked up in whatever layout was just set. Layouts without the view leave
		// `burger` null and wire nothing.
		burger = (ImageButton) findViewById(R.id.hamburger);
		if(burger != null) {
			burger.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onHamburgerClicked();
				}
			});
		}
	}

	@Override
	public void setContentView(int id) {
		// Both overloads rewire the menu button after each layout change.
		super.setContentView(id);
		prepareHamburger();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		prepareHamburger();
	}

	protected void onHamburgerClicked() {

	}

	protected CourierServiceConnection m_serviceConnection = null;
	/**
	 * A single listener instance is used, so the same stub is both added and removed.
	 */
	private CourierServiceListener.Stub m_serviceListener = new ServiceListener();


	protected boolean onCreateSideBarMenu() {
		return true;
	}

	/**
	 * Builds and shows a dialog with only a title and message, and returns it.
	 */
	private static AlertDialog showDownloadDialog(final Activity activity, CharSequence stateDescription, CharSequence message, CharSequence yesString, CharSequence noString) {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(activity);
		downloadDialog.setTitle(stateDescription);
		downloadDialog.setMessage(message);
		return downloadDialog.show();
	}

	///////////////// Barcode Scanning /////////////////
	public void scanBarcode()
	{
		// Cleared before the installed-package check, so a scan blocked by that check also leaves
		// it false.
		m_scanned = false;
		if (!checkBarcodeScannerInstalled())
			return;

		Intent intentScan = new Intent(ZXING_SCAN_ACTION);
		// The format and mode lists travel as extras for the scanner app to read.
		intentScan.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,PDF_417 ");
		intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE,PDF417_MODE,PDF417_MODE,EAN_13,EAN_8,RSS_14,UPC_A,UPC_E");
		try {
			startActivityForResult(intentScan, Config.VIEW_BARCODE);
		} catch (ActivityNotFoundException e) {
			// Reached only when one of the scanner packages is installed but no activity answers
			// the scan action. Request code Config.VIEW_BARCODE must match onActivityResult.
			startActivityForResult(new Intent(this, BarcodeScan.class), Config.VIEW_BARCODE);
		}
	}

	public boolean checkBarcodeScannerInstalled()
	{
		// Checks for either of two scanner packages by package name. If neither is installed, the
		// user sees an alert and no scan starts.
		Boolean PCLScannerInstalled = isPackageInstalled("com.synovio.barcode");
		Boolean ZXingScannerInstalled = isPackageInstalled("com.google.zxing.client.android");

		if(PCLScannerInstalled == false && ZXingScannerInstalled == false)
		{
			alertDialog(this, "Barcode Scanner App Required", "You must install the Coda Commerce Barcode Scanner (or ZXing Scanner App) from the Google Play store.");
			return false;
		}
		return true;
	}

	public void onBarcodeScanned(String scanContent, String scanFormat)
	{
	}

	protected void alertDialog(Context context, String title, String message) {
		(new AlertDialog.Builder(context))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setPositiveButton("Dismiss", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful barcode results with data are handled. Cancelled scans and other request
		// codes pass through to the superclass only.
		if ((requestCode == Config.VIEW_BARCODE) && (resultCode == RESULT_OK) && intent != null)
		{
			try
			{
				String contents = intent.getStringExtra("SCAN_RESULT");
				String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				if (!TextUtils.isEmpty(contents))
				{
					// Set before the hook runs, so the hook already sees the scan as done.
					m_scanned = true;
					onBarcodeScanned(contents, format);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void setGeofence() {
		try {
			// Requires a bound service. A null proxy is not caught here and throws.
			m_courierServiceApi.setGeofence();
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	protected void clearGeofence() {
		try {
			m_courierServiceApi.clearGeofence();
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	protected String getSession() {
		try {
			// Only `RemoteException` is caught; a null proxy throws instead of returning null.
			return m_courierServiceApi.getSession();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	protected String getServer() {
		try {
			return m_courierServiceApi.getServer();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void logout()
	{
		try
		{
			// The stored credentials are cleared and saved before telling the service, so a
			// restart cannot reuse the old session.
			m_config.setSession("");
			m_config.setPassword("");
			writeConfig();

			try {
				if(m_courierServiceApi!=null) {
					m_courierServiceApi.logout();
				}
			} catch(RemoteException e) {
				e.printStackTrace();
			}
			launchLogin();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Skipped on the login screen itself. It always returns true, and the login screen is started
	 * for a result under `VIEW_LOGIN`.
	 */
	public boolean launchLogin(){

		if(!isLoginScreen()) {

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(Intent.ACTION_VIEW, null);
					i.setClass(BaseActivity.this, LoginViewActivity.class);
					startActivityForResult(i, Config.VIEW_LOGIN);
				}
			});
		}
		return true;
	}

	/**
	 * Returns true only when a stored session was revalidated with the service. If the user is
	 * already logged in, it opens the job view and returns false. Any failure (no proxy, empty or
	 * null stored session, rejected login, remote error) clears the credentials, saves them and
	 * opens the login screen.
	 */
	public boolean launchCheckLogin()
	{
		try {
			if(m_courierServiceApi==null) {
				throw new Exception("Service not running");
			}
			if(!m_courierServiceApi.isLoggedIn()) {
				String theSession = m_config.getSession();
				if(theSession.equals("")==true) {
					throw new Exception("No stored session and we're not logged in");
				} else {
					if(!m_courierServiceApi.login(m_config.getUser(), m_config.getPassword(),
							m_config.getServer(), "", theSession)){
						throw new Exception("Could not verify session");
					}else{
						makeToast("Device Session Validated");
					}
				}
			} else {
				launchJobView();
				return false;
			}
			launchJobView();
			return true;

		} catch(Exception e) {
			m_config.setSession("");
			m_config.setPassword("");
			writeConfig();
			e.printStackTrace();
			launchLogin();
			return false;
		}
	}

	//Global Variables
	protected String getViewDetailed() {
		return myApp.getViewDetailed();
	}

	protected Boolean getGoogle() {
		return myApp.getGoogle();
	}

	protected void setGoogle(Boolean flag) {
		myApp.setGoogle(flag);
	}

	public void readConfig()
	{
		try{
			// Builds the same private file that `writeConfig` opens with `openFileOutput`, by
			// taking the parent directory of the stream path.
			File path = getBaseContext().getFileStreamPath(Config.CONFIG_FILE);
			File file = new File(path.getParentFile(), Config.CONFIG_FILE);
			int size = (int) file.length();
			// A missing or empty file keeps the default `Config` built in the field initialiser.
			if(size<=0) {
				return;
			}
			try (FileInputStream fis = new FileInputStream(file)) {
				byte[] data = new byte[size]; int read = fis.read(data, 0, size);
				// Only the bytes actually read are unmarshalled, and the position is reset to 0 so
				// `CREATOR` reads from the start. The byte layout must match
				// `Config.writeToParcel`.
				Parcel parcel = Parcel.obtain(); parcel.unmarshall(data, 0, read);
				parcel.setDataPosition(0); m_config = Config.CREATOR.createFromParcel(parcel);
				parcel.recycle();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// True of this is the main JobViewActivity
	public Boolean isMainScreen()
	{
		// Compares the simple class name, so only a class named exactly `JobViewActivity` counts.
		String className = this.getClass().getSimpleName();
		if(className.equals("JobViewActivity")==true) {
			return true;
		} else {
			return false;
		}
	}

	// True of this is the LoginViewActivity
	public Boolean isLoginScreen() {
		String className = this.getClass().getSimpleName();
		if(className.equals("LoginViewActivity")==true) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isPackageInstalled(String packagename)
	{
		try {
			getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

	}

	/**
	 * Drops the first 8 characters, adds one padding character, decodes, and removes newlines. Any
	 * failure, such as input shorter than 8 characters or bad Base64, shows an alert and returns a
	 * fixed placeholder record.
	 */
	protected String decodeBase64(String s) {
		try{
			String templateString = s.substring(8);
			templateString = templateString + "=";
			byte[] templateBytes = Base64.decode(templateString, Base64.DEFAULT);
			Log.i("decodeBase64", "base 64: " + templateString);
			return new String(templateBytes).replaceAll("\\n","");
		}catch(Exception e)
		{
			DelayedAlert.display(this, true, "Unable to recognise badly encoded barcode");
			e.printStackTrace();
			return new String(" 0|BAD BARCODE|0|0");
		}
	}

	protected static String padInteger(int n) {
		// Pads to two digits: 7 becomes "07", while 12 stays "12".
		return (n>=10?"":"0")+String.valueOf(n);
	}

	protected String getDateString() {
		Calendar c = Calendar.getInstance();
		// `Calendar.MONTH` is zero-based, hence the +1. Month and day are not padded, so month 3,
		// day 5 gives "-3-5".
		int d  = c.get(Calendar.DATE); int y = c.get(Calendar.YEAR); int m = c.get(Calendar.MONTH) +1;
		return String.valueOf(y) + "-" + String.valueOf(m)+ "-" + String.valueOf(d);
	}

	protected String getTimeString() {
		Calendar c = Calendar.getInstance();
		//Get the Current Time//
		int h  = c.get(Calendar.HOUR_OF_DAY); int s = c.get(Calendar.SECOND); int m = c.get(Calendar.MINUTE);
		return padInteger(h) + ":" + padInteger(m) + ":" + padInteger(s);
	}

	protected int dpPixels(int dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel. For example, at density 1.5, 10 dp is 15 + 0.5 = 15.5,
		// which truncates to 15.
		return (int) (dp * scale + 0.5f);
	}

	void writeConfig()
	{
		try{
			// `MODE_PRIVATE` replaces the whole file on each write, so the file only ever holds
			// the latest marshalled config.
			FileOutputStream fos = getBaseContext().openFileOutput(Config.CONFIG_FILE, Context.MODE_PRIVATE);
			Parcel parcel = Parcel.obtain(); m_config.writeToParcel(parcel, 0 /*flags*/);
			fos.write(parcel.marshall()); fos.close(); parcel.recycle();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
