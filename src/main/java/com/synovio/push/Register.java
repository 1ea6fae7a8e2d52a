/*
 * Obtains a fresh push token and reports it, with app and device details, to a registration web
 * service. The constructor reads or creates a persistent device GUID and at once starts a
 * background task. The task deletes and re-requests the token, posts it, and hands the server's
 * reply text to the OnRegistered listener. The listener runs on the task's worker thread, and only
 * when the request succeeds.
 */
package com.synovio.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import pcl.courier.Permissons;

public class Register
{
    /**
     * Callback that receives the raw response body of the registration request.
     */
    public interface OnRegistered {
        void onRegistered(String output);
    }
    private final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Each Register owns one task instance, and an AsyncTask may run only once, so each
     * registration needs a new Register.
     */
    private RegisterGCMTokenTask registerGCMTokenTask = new RegisterGCMTokenTask();
    private Context m_context = null;
    private String m_Identifier;
    private OnRegistered m_listener;
    private String m_token;
    private String m_guid;
    public Register(Context context, String Identifier, OnRegistered listener)
    {
        m_context = context;
        m_Identifier = Identifier;
        m_listener = listener;

        // The GUID is created on first use and saved, so later registrations from the same install
        // send the same value.
        SharedPreferences prefs = m_context.getSharedPreferences("CNMobilePrefs", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            m_guid = prefs.getString("guid", "");
            if (m_guid.length() == 0 )
            {
                m_guid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("guid", m_guid);
                editor.apply();
            }
        }

        // From Build.VERSION_CODES.HONEYCOMB the task runs on the thread pool, so it does not wait
        // behind other tasks on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            registerGCMTokenTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else
        {
            registerGCMTokenTask.execute();
        }
    }

    private final class RegisterGCMTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                Log.d("GCM", "Registering Device");
                InstanceID instanceID = InstanceID.getInstance(m_context);

                // Deleting the token first makes getToken issue a new token rather than return the
                // stored one.
                instanceID.deleteToken(GOOGLE_PROJECT_ID, "GCM");
                m_token = instanceID.getToken(GOOGLE_PROJECT_ID, "GCM", null);
                Log.d("GCM", "Token registered");
                // register runs on the worker thread, so both the HTTP call and the listener
                // callback happen off the UI thread.
                register();
            }
            catch (Exception e) {
                // On any failure the token is cleared and no request is sent.
                m_token = null;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the body in 1024-byte chunks, decodes each chunk with the default charset, and
         * passes the joined text to the listener.
         */
        private void processResponse(InputStream in)
        {
            try
            {

                byte[] buffer = new byte[1024];
                int bytes;
                String response = "";
                while ((bytes = in.read(buffer)) != -1)
                    response += new String(buffer, 0, bytes);

                m_listener.onRegistered(response);
            }

            catch (IOException IE)
            {
                IE.printStackTrace();
            }
        }

        private void register()
        {
            try
            {
                String packageName = m_context.getApplicationContext().getPackageName();
                // Used as the version when the package info lookup throws.
                String version = "0.00";
                try
                {
                    version = m_context.getPackageManager().getPackageInfo(packageName, 0).versionName;
                }
                catch (Exception ex)
                {

                };

                // These flags go into the query as the text true or false through %s.
                Boolean hasGPS = (Permissons.Check_FINE_LOCATION(m_context) == Permissons.PermissionsCheckResult.Granted);
                Boolean hasBackGPS = (Permissons.Check_BACKGROUND_LOCATION(m_context) == Permissons.PermissionsCheckResult.Granted);

                // The path carries the package name, version name and identifier. The query
                // carries the OS release, both location flags and the GUID.
                URL url = new URL(String.format("https://push.example/Push.svc/reg/Android/%s/%s/%s?v=%s&gps=%s&gps2=%s&guid=%s", packageName, version, m_Identifier, Build.VERSION.RELEASE, hasGPS, hasBackGPS, m_guid));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try
                {
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    // The token is the whole request body; writeBytes sends the low byte of each
                    // character.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(m_token);
                    wr.flush();
                    wr.close();

                    // Reading the status code sends the request. getInputStream then throws for
                    // error statuses, so the listener is skipped and the error is only logged.
                    conn.getResponseCode();
                    processResponse(new BufferedInputStream(conn.getInputStream()));

                }
                finally
                {
                    // Releases the connection whether or not the response was read.
                    conn.disconnect();
                }
            }
            catch (IOException IE)
            {
                IE.printStackTrace();
            }
        }


        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

    }
}
