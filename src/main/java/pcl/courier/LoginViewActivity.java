/*
 * Login form that fills its fields from the saved config on each resume and logs in through the
 * courier service API. When the loginMode checkbox (useRdn) is ticked, a fixed host is used and
 * phone number and PIN are entered; otherwise the user types a server. A successful login saves
 * the entered values to the config, sets the result to Config.RESULT_OK and opens the job view.
 * onResume also tries an automatic login when the saved server equals Config.RDN_SERVER. Each
 * login sends the shortened wifi MAC address.
 */
package pcl.courier;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

/**
 * Login screen. The result code stays Config.RESULT_FAIL until a login succeeds, which sets it to
 * Config.RESULT_OK.
 */
public class LoginViewActivity extends BaseActivity
{
	
    /**
     * Shared application singleton, read once when the class loads.
     */
    private static MyApp myApp = MyApp.getInstance();
	
	/**
	 * Filled in onCreate and kept across instance-state saves, so a recreated activity sends the
	 * same value.
	 */
	private String macAddress = new String("");
	/**
	 * Blocks a second performLogin(View) from starting while one is running; m_LoggingIn does the
	 * same for the inner performLogin.
	 */
	private boolean m_LoginLock = false;
	private boolean m_LoggingIn = false;
	private boolean autoLogin = false;
	/**
	 * Mirrors the checkbox: it picks the fixed host or the typed server, and it decides whether
	 * the server and password are stored or prefilled.
	 */
	private boolean useRdn = true;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		m_LoginLock = savedInstanceState.getBoolean("m_LoginLock");
		m_config = savedInstanceState.getParcelable("config");
		macAddress = savedInstanceState.getString("macAddress");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("m_LoginLock", m_LoginLock);
		outState.putParcelable("config", m_config);
		outState.putString("macAddress", macAddress);
	}


	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		if (burger != null) burger.setVisibility(View.GONE);
		
		// Until a login succeeds, leaving this screen reports failure.
		setResult(Config.RESULT_FAIL);
		
		TextView macLabel;
		macLabel = (TextView) findViewById(R.id.mac);
		WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
				
		macAddress = wifiInf.getMacAddress();

		if (macAddress != null) 
		{
			// Example: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" (12 characters), then its last
			// 8, "CCDDEEFF".
			macAddress = macAddress.replaceAll(":", "");
			macAddress = macAddress.toUpperCase();
			if (macAddress.length() > 8)
			{
				macAddress = macAddress.substring(macAddress.length()-8);
			}
			macLabel.setText(macAddress);
		}
		else
		{
			// The label keeps its layout text in this case, but this string is still sent with
			// each login.
			macAddress = "NO MAC FOUND";
		}
		
		ImageView logo = (ImageView) findViewById(R.id.codaLogoColour);
		logo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
			}
		});
     }

	

    /**
     * Also called directly from onResume so the hints, input types and field visibility match the
     * saved setting. The focus listener is set again on each call, replacing the earlier one.
     */
    public void onCheckboxClicked(View view) {
    	
        boolean checked = ((CheckBox) view).isChecked();
        TextView rdnLabel = (TextView) findViewById(R.id.LabelRDN);
        EditText server = (EditText) findViewById(R.id.EditServer);
        EditText user = (EditText) findViewById(R.id.EditUser);
        EditText password = (EditText) findViewById(R.id.EditPassword);

        server.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
			    if (hasFocus) {
			    	String content = server.getText().toString();
			    	// On focus, selects the text before the first dot, e.g. "myhost.example.com"
			    	// selects "myhost" so typing replaces only the host part; with no dot or a
			    	// leading dot the selection is untouched.
			    	int ext = content.indexOf('.');
			    	if( ext > 0 )
			    		server.setSelection(0, ext);
			    }
			}
		});

        useRdn = checked;
        m_config.setUseRdn(checked);
        
        // In this mode the server field is hidden and both text fields take digits only: a
        // telephone number and a PIN.
        if ( checked ) 
        {
			rdnLabel.setVisibility(View.VISIBLE);
			server.setVisibility(View.INVISIBLE);
			user.setHint(getResources().getText(R.string.prompt_Telephone));
			user.setInputType(InputType.TYPE_CLASS_NUMBER);
			password.setHint(getResources().getText(R.string.prompt_PIN));
			password.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
        else
        {
			rdnLabel.setVisibility(View.INVISIBLE);
			server.setVisibility(View.VISIBLE);
			// The server field is refilled from the config because it may have been hidden while
			// the other mode was in use.
			server.setText(m_config.getServer());
			user.setHint(getResources().getText(R.string.prompt_Username));
			user.setInputType(InputType.TYPE_CLASS_TEXT);
			password.setHint(getResources().getText(R.string.prompt_Password));
			password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
    }
	

	/**
	 * Initiates a login attempt.
	 */
    public void performLogin(View view)
    {

		// Reads the fields, picks the server and hands off to the inner performLogin. The lock is
		// cleared on every exit path, so it only blocks re-entry while this call runs. The
		// keyboard is hidden whether or not the login succeeds.
		try {
			if (!m_LoginLock) {
				m_LoginLock = true;
				EditText server = (EditText) findViewById(R.id.EditServer);
				EditText user = (EditText) findViewById(R.id.EditUser);
				EditText password = (EditText) findViewById(R.id.EditPassword);

				if (m_courierServiceApi != null) {
					String servername = new String("");
					String username = new String("");
					String passwordTxt = new String("");

					if (user != null && user.getText() != null)
						username = user.getText().toString().trim();

					if (password != null && password.getText() != null)
						passwordTxt = password.getText().toString();

					// In this mode whatever was typed in the server field is ignored.
					if (useRdn) {
						servername = "mobile.rdn-server.example";
					} else if (server != null && server.getText() != null) {
						servername = server.getText().toString();
					}

					if (this.performLogin(view.getContext(), username, passwordTxt, servername)) {
						m_LoginLock = false;
						launchJobView();
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} else
					this.alertDialog(this, getString(R.string.LoginFailed), "Service was not ready.");

				m_LoginLock = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		m_LoginLock = false;
   }

	/**
	 * Returns true only when the service login returns true; it then saves the user, password,
	 * mode and GPS permission and writes the config. An empty session string is passed.
	 * m_LoggingIn is reset in finally, so a failure or a RemoteException does not leave it set.
	 */
	public boolean performLogin(Context context, String user, String password, String server)
	{
		if( m_LoggingIn) return false;
		m_LoggingIn = true;
		
		try
		{
			if (m_courierServiceApi.login(user, password, server, macAddress, "") == true)
			{
				// Only a typed server is stored, so the fixed host never overwrites the saved
				// manual server.
				if (!useRdn) m_config.setServer(server);
				m_config.setPassword(password);
				m_config.setUser(user);
				m_config.setUseRdn(useRdn);
				m_config.setPermissionGPS(m_permissionGPS);
				writeConfig();
				setResult(Config.RESULT_OK);
				return true;
			}
			else
			{
				this.alertDialog(this, getString(R.string.LoginFailed), "Please check your driver credentials and ensure you have set the correct server name");
			}
		} catch (RemoteException e)
		{
			e.printStackTrace();
			this.alertDialog(this, getString(R.string.LoginFailed), "Service was not ready.");
		}finally
		{
			m_LoggingIn = false;
		}
		return false;
	}	
	
	/**
	 * Reloads the config, restores the form and clears old files in the CourierNav directory. It
	 * then either tries the automatic login or shows the keyboard for the password.
	 */
	@Override
	public void onResume()
	{
		super.onResume(); 
		final Button button = (Button) findViewById(R.id.LoginButton);
        final EditText server = (EditText) findViewById(R.id.EditServer);
        final EditText user = (EditText) findViewById(R.id.EditUser);
        final EditText password = (EditText) findViewById(R.id.EditPassword);
        TextView versionLabel = (TextView) findViewById(R.id.version);
        final CheckBox rBox = (CheckBox) findViewById(R.id.loginMode);
        
        readConfig();
        
        user.setText(m_config.getUser());
        rBox.setChecked(m_config.getUseRdn());
        // Called directly so the form's layout follows the saved mode, because setChecked alone
        // does not update the form.
        onCheckboxClicked(rBox);
        // The saved password is prefilled only in useRdn mode.
        if( useRdn )
        	password.setText(m_config.getPassword());
        server.setText(m_config.getServer());
		versionLabel.setText(getVersion());
        
        password.requestFocus();
        user.setSelected(false);
        password.setSelected(true);
        server.setSelected(false);
        
		password.setOnEditorActionListener(new DoneOnEditorActionListener());
		
	    File sdCard = Environment.getExternalStorageDirectory();
	    File dir = new File (sdCard + "/CourierNav");
	    if( !dir.exists() )
	    {
	    	dir.mkdir();
	    }
	    else
	    {
	    	// Delete files older than 24 hours
	    	long interval24 = Calendar.getInstance().getTimeInMillis() - 24*3600*1000;
	    	
	    	File list[] = dir.listFiles();
	    	// listFiles returns null if the directory can't be read, and then nothing is deleted.
	    	if( list != null )
	    	for( File file : list )
	    	{
	    		if( file.lastModified() < interval24 )
	    			file.delete();
	    	}
	    }
		
		// Reset on every resume, so only a login made after this resume reports RESULT_OK.
		setResult(Config.RESULT_FAIL);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				performLogin(view);
			}
		});

		String username = m_config.getUser();
		String serverstr = m_config.getServer();
		String pwstr = m_config.getPassword();
		
		// The automatic login runs only when the saved server equals Config.RDN_SERVER and the
		// service API is bound; otherwise the user must press the button.
		if(serverstr.equals(Config.RDN_SERVER))
		{
			autoLogin = true;
			if( m_courierServiceApi != null && performLogin(getApplicationContext(), username, pwstr, serverstr) )
				launchJobView();
		}
		else
		{
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
    protected void onPause()
    {
        super.onPause();
    }
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}
	
    /**
     * A touch outside the fields hides the keyboard, and the event is reported as handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return true;
    }

	/**
	 * Back sends the task to the background instead of finishing this activity.
	 */
	@Override
	public void onBackPressed()
	{
		moveTaskToBack(true);
	}
	

	/**
	 * The Done key on the password field clicks the login button, so both take the same login
	 * path.
	 */
	class DoneOnEditorActionListener implements TextView.OnEditorActionListener
	{
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{
				Button loginButton = (Button) findViewById(R.id.LoginButton);
				loginButton.performClick();
				return true;
			}
			return false;
		}
	}

	
}
