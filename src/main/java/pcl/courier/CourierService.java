/*
 * Runs the courier's background work as an Android service: it keeps the current job list, status
 * list, location and a set of remote listeners, and hands them out through the binder stub
 * returned from onBind. Job lists from login, search or status processing all go through
 * postNewJobs, which runs one PostNewJobsTask at a time to compare the new list with the previous
 * one, queue acknowledgements, raise notifications and tell the listeners. A second AsyncTask
 * loops once a second while logged in, sending queued status updates, running a job search when
 * m_runRefresh is set, and every 41 passes refreshing listeners and checking the geofence. Fused
 * location fixes flow into storeLocation, which pings the server when the courier has moved or the
 * fix is old. onCreate must run first, since it builds every lock and helper the other methods
 * synchronize on or call.
 */
package pcl.courier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.synovio.push.Register;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Most fields start null and are created in onCreate, so anything touching them relies on onCreate
 * having completed without an exception.
 */
public class CourierService extends Service {

    /**
     * Holds the last stored fix, not every fix; it is replaced only when the courier moved more
     * than MINIMUM_DISTANCE metres or the fix times differ by at least five minutes.
     */
    public Location currentLocation = null;
    private CourierData m_courierData = null;
    private LoginHandler m_loginHandler = null;
    private JobSearcher m_jobSearcher = null;
    private StatusHandler m_statusHandler = null;

    // Total number of messages across the current jobs
    private int messageCount = 0;

    /**
     * Created in onCreate with no looper argument, so it posts to the thread that ran onCreate;
     * startUpdateTask and shutdown use it only under m_timerLock.
     */
    private Handler m_handler = null;

    /**
     * Null until the first successful login, which replaces it with an empty list; while null,
     * PostNewJobsTask skips acknowledgement entirely.
     */
    private JobList m_latestAcknowledgedResult = null;
    /**
     * Guarded by m_latestSearchResultLock; PostNewJobsTask replaces it wholesale and processStatus
     * removes jobs from it in place.
     */
    private JobList m_latestSearchResult = null;
    /**
     * Rebuilt after each posted job list from CourierData's full status list, under
     * m_latestStatusListLock.
     */
    private StatusList m_latestStatusList = null;
    /**
     * Created in onCreate and returned by the binder's getmessageList under m_messageListLock.
     */
    private StatusList m_messageList = null;

    // A collection of listeners
    private List<CourierServiceListener> m_listeners = null;

    // HTTP communication class
    private HttpComms m_httpComms = null;

    // Locks used to synchronise code
    private Object m_latestSearchResultLock = null;
    /**
     * Every lock is created in onCreate and several are set back to null in onDestroy; a
     * synchronized block on a null reference throws NullPointerException, so these locks are
     * usable only between those two callbacks.
     */
    private Object m_latestStatusListLock = null;
    private Object m_messageListLock = null;
    private Object m_listenersLock = null;
    private Object m_httpCommsLock = null;
    private Object m_timerLock = null;

    /**
     * Processes one job list off the calling thread: new consignments are collected for
     * notification, consignments not yet acknowledged since login are queued as an acknowledgement
     * status, new messages are notified, and the list then becomes the latest search result before
     * listeners are told.
     */
    public class PostNewJobsTask extends AsyncTask<JobList, Integer, Long> {

        @Override
        protected Long doInBackground(JobList... jobLists) {
            // Marks the service busy so that postNewJobs parks further lists in m_pendingJobList
            // until onPostExecute clears the flag.
            postingNewJobs = true;
            try {
                // Only the first list passed to execute is processed; a null list skips all work
                // and still reaches onPostExecute.
                JobList jobList = jobLists[0];
                if (jobList != null) {
                    JobList notificaionList = new JobList();
                    Log.d(TAG, "Retrieved " + jobList.size() + " jobs");
                    synchronized (m_latestSearchResultLock) {
                        JobStatus acknowledgedStatus = new JobStatus();

                        for (Job job : jobList.getJobs()) {
                            boolean found = false;

                            // Consignments are matched by string equality, so with a previous list
                            // of consignments A and B and a new list of B and C, only C is queued
                            // for a new-job notification.
                            for (Job existingJob : m_latestSearchResult.getJobs()) {
                                if (existingJob.getConsignment().compareTo(job.getConsignment()) == 0) {
                                    found = true;
                                    break;
                                }
                            }

                            if (!found)
                                notificaionList.addJob(job);

                            // Before the first login this list is null and no acknowledgement is
                            // built, though notifications still happen.
                            if (m_latestAcknowledgedResult != null) {
                                found = false;
                                for (Job acknowledgedJob : m_latestAcknowledgedResult.getJobs()) {
                                    if (acknowledgedJob.getConsignment().compareTo(job.getConsignment()) == 0) {
                                        found = true;
                                        break;
                                    }
                                }

                                // A consignment is added to the running list and to this batch
                                // together, so each one is acknowledged at most once per login: if
                                // A is acknowledged, drops off the list and later returns, it is
                                // still found here and not acknowledged again.
                                if (!found) {
                                    m_latestAcknowledgedResult.addJob(job);
                                    acknowledgedStatus.addJob(job);
                                }

                            }
                            // A message flagged "1" notifies once; it is then marked seen, so a
                            // repost of the list does not notify it again.
                            for (JobStatus msg : job.getMsgList().getList()) {
                                // The flag is a string and only "1", in any case, counts; the
                                // message object is changed in place and, as part of jobList, it
                                // becomes part of the latest result.
                                if (msg.getNew().compareToIgnoreCase("1") == 0) {
                                    notifyOfNewStatus(job, msg);
                                    msg.setNew("0");
                                }
                            }
                        }
                        // The batch is only queued when at least one job was added; the status
                        // handler holds it until the background loop's sendStatusUpdates call.
                        if (acknowledgedStatus.count() > 0) {
                            // Acknowledge which of these we have received
                            acknowledgedStatus.setStatus(Config.STATUS_ACK_JOB_RECEIVED);
                            m_statusHandler.addStatusUpdate(acknowledgedStatus);
                        }

                        // Update the latest search result with this new data, and notify all the listeners
                        m_latestSearchResult = jobList;
                        // Example: two jobs carrying 2 and 3 messages give a messageCount of 5;
                        // the count is reset first so it reflects only this list.
                        messageCount = 0;
                        for (Job job : m_latestSearchResult.getJobs()) {
                            messageCount = messageCount + job.getMsgList().size();
                        }
                    }

                    synchronized (m_latestStatusListLock) {
                        // Cleared and refilled under the same lock the binder getter takes, with
                        // null entries from CourierData skipped.
                        m_latestStatusList.clear();
                        for (JobStatus status : m_courierData.getFullStatusList().getList()) {
                            if (status != null)
                                m_latestStatusList.addStatus(status);

                        }
                    }

                    // Update the listeners with the new job listing
                    synchronized (m_listenersLock) {
                        // Listener callbacks run while m_listenersLock is held, so addListener and
                        // removeListener calls wait until every listener has been called.
                        for (CourierServiceListener listener : m_listeners) {
                            if (listener != null) {
                                // We want to manage any exception individually so that if a single listener
                                // throws an exception, then it doesn't disrupt the other listeners.
                                try {
                                    listener.handleJobsUpdated();
                                } catch (RemoteException e) {
                                    Log.w(TAG, "Failed to notify listener " + listener, e);
                                } catch (Throwable e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Each new job is notified once, whether or not any listener is registered.
                    for (Job job : notificaionList.getJobs()) {
                        if (job != null) {
                            // Every new job is notified under the same Config.NEW_JOB_ID, so with
                            // several new jobs in one list the last one's consignment and job id
                            // are what stay on screen.
                            notifyOfNewJob(job);
                        }
                    }
                }
            } catch (Exception exp)
            {
                exp.printStackTrace();
            }

            return 0l;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the main thread and holds the same monitor as the synchronized postNewJobs,
            // so clearing the flag and taking the pending list happen as one step. Only the newest
            // waiting list survives: with L1 running, L2 and then L3 posted, L2 is overwritten and
            // L3 runs after L1.
            synchronized (CourierService.this) {
                postingNewJobs = false;
                JobList pending = m_pendingJobList;
                m_pendingJobList = null;
                if (pending != null)
                    postNewJobs(pending);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
    }
    /**
     * Set to true by startUpdateTask when a refresh is asked for, and cleared by the background
     * loop just before it searches.
     */
    private boolean m_runRefresh = false;
    /**
     * The background loop runs while this is true; onDestroy clears it, which ends the loop after
     * its current pass and sleep.
     */
    private boolean m_running = true;
    /**
     * Held by the background loop for each working pass; onDestroy takes it before cancelling the
     * task, so cancellation waits for a pass in progress to finish.
     */
    private Object m_lock = new Object();
    /**
     * Set by forceLogout(true) or setForcedLogout and reported by requestExit; onDestroy skips the
     * shutdown notice when it is set, and login resets it.
     */
    private boolean m_forcedlogout = false;
    /**
     * Filled in by the push registration callback; once set, registerPush returns at once, so
     * registration happens only once for this service instance.
     */
    private String m_pushSession = null;
    /**
     * Non-null only on API 26 and later, and startForeground uses that to pick the channel-aware
     * builder.
     */
    private NotificationChannel m_notificationChannel = null;

    private static final String TAG = CourierService.class.getSimpleName();

    /**
     * Used as both the normal and the fastest location interval, so fixes are requested once a
     * minute.
     */
    private static final int FASTEST_INTERVAL = 1000 * 60;
    private static final int ONE_MINUTE = 1000 * 60;
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int FIVE_MINUTES = 1000 * 60 * 5;
    /**
     * Compared with Location.distanceTo, which returns metres.
     */
    private static final float MINIMUM_DISTANCE = 20;

    /**
     * A non-null client means location updates are already requested; the callback is kept so
     * onDestroy can remove the same registration.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;

    /**
     * Shared by the foreground notification, Notify and the compat builder, so all of them land in
     * the one channel made in createNotificationChannel.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "pcl.courier.notifications";
    private static final String NOTIFICATION_CHANNEL_NAME = "Standard Notifications";

    /**
     * Started once in onCreate and cancelled and dropped in onDestroy.
     */
    private AsyncThreadTask m_asyncThread = new AsyncThreadTask();
    ;
    /**
     * This runnable has no body, so posting it through startUpdateTask only resets the handler
     * timer; the refresh work itself happens in the background loop when m_runRefresh is set.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    // Set while a PostNewJobsTask is running
    private Boolean postingNewJobs = false;
    // The newest list posted while a PostNewJobsTask was running, posted when it ends
    private JobList m_pendingJobList = null;

    /**
     * The remote interface handed out by onBind; its methods run on binder threads, which is why
     * the shared lists are read under their locks.
     */
    private CourierServiceApi.Stub apiEndpoint = new CourierServiceApi.Stub() {

        public boolean requestExit() throws RemoteException {
            // True after a forced logout, letting a client know it should close.
            return m_forcedlogout;
        }

        public Location getCurrentLocation() throws RemoteException {
            return currentLocation;
        }

        public String getPushSession() throws RemoteException {
            return m_pushSession;
        }

        public JobList getLatestSearchResult() throws RemoteException {
            synchronized (m_latestSearchResultLock) {
                return m_latestSearchResult;
            }
        }

        public StatusList getLatestStatusList() throws RemoteException {
            synchronized (m_latestStatusListLock) {
                return m_latestStatusList;
            }
        }

        public StatusList getmessageList() throws RemoteException {
            synchronized (m_messageListLock) {
                return m_messageList;
            }
        }

        public void setGeofence() throws RemoteException {
            m_courierData.setGeofence();
        }

        public void clearGeofence() throws RemoteException {
            m_courierData.clearGeofence();
        }

        public boolean getIsOnline() throws RemoteException {
            return m_courierData.getOnline();
        }

        public boolean getForcedArrived() throws RemoteException {
            return false;
        }

        public boolean getGPSDisabled() throws RemoteException {
            return m_courierData.getGPSDisabled();
        }

        public int getStatusQueueCount() throws RemoteException {
            return m_statusHandler.getStatusCount();
        }

        // Listeners are compared by asBinder identity, since different proxy objects for the same
        // remote callback share one binder; a listener already present is not added twice, and
        // nothing is added after onDestroy has set the list to null.
        public void addListener(CourierServiceListener listener) throws RemoteException {
            synchronized (m_listenersLock) {
                if (m_listeners != null) {
                    boolean found = false;
                    // The loop keeps going after a match, so the full list is always scanned; only
                    // the found flag matters.
                    for (CourierServiceListener currentListener : m_listeners) {
                        if (listener.asBinder() == currentListener.asBinder())
                            found = true;
                    }
                    if (found == false)
                        m_listeners.add(listener);
                }
            }
        }

        // Removes the first entry with the same binder as the argument; an unknown listener leaves
        // the list unchanged.
        public void removeListener(CourierServiceListener listener) throws RemoteException {
            synchronized (m_listenersLock) {
                if (m_listeners != null) {
                    CourierServiceListener removeListener = null;
                    for (CourierServiceListener currentListener : m_listeners) {
                        if (listener.asBinder() == currentListener.asBinder()) {
                            removeListener = currentListener;
                            break;
                        }
                    }
                    if (removeListener != null)
                        m_listeners.remove(removeListener);
                }
            }
        }

        // The status is only queued here; the background loop sends it on its next pass while
        // logged in.
        public void addStatusUpdate(JobStatus status) throws RemoteException {
            m_statusHandler.addStatusUpdate(status);
        }

        public String getSession() {
            return m_courierData.getSession();
        }

        public String getServer() {
            return Config.SERVER_NAME;
        }

        public boolean isLoggedIn() {

            // Both helpers are checked first, so before onCreate finishes or after onDestroy this
            // reports false rather than throwing.
            if (m_courierData == null) return false;
            if (m_loginHandler == null) return false;
            return m_loginHandler.isLoggedIn();
        }

        // Registers for push messages under the identity courier + "@" + server, for example
        // "u1@srv"; the session id arrives later through the callback, and a failure is only
        // printed.
        private void registerPush(String courier, String server, final String session) {
            if (m_pushSession != null)
                return;

            try {
                Register register = new Register(getApplicationContext(), courier + "@" + server, new Register.OnRegistered() {
                    @Override
                    public void onRegistered(String sessionId) {
                        Log.i("SessionID", sessionId);
                        m_pushSession = sessionId;
                    }

                    ;

                });
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // A non-null job list from the login handler means success; the steps then run in order:
        // register push, tell listeners, start a fresh acknowledgement list, arm the timer and
        // post the initial jobs.
        public boolean login(String username, String password, String server, String macAddress, String session) throws RemoteException {
            boolean ret = false;
            Log.i(TAG, "login");

            if (m_loginHandler == null) return ret;

            // Cleared before the attempt, so a failed login also leaves the forced-logout flag
            // off.
            m_forcedlogout = false;
            JobList list = m_loginHandler.login(username, password, server, macAddress, session);
            if (list != null) {
                ret = true;

                registerPush(username, server, session);

                // Notify the login listeners that someone is now logged in
                synchronized (m_listenersLock) {
                    for (CourierServiceListener listener : m_listeners) {
                        if (listener != null) {
                            // We want to manage any exception individually so that if a single listener
                            // throws an exception, then it doesn't disrupt the other listeners.
                            try {
                                listener.handleLogin(username, m_courierData.getSession());
                            } catch (RemoteException e) {
                                Log.w(TAG, "Failed to notify listener " + listener, e);
                            } catch (Throwable e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // A new empty list is made before posting, so every job in the login list counts
                // as unacknowledged and is included in the first acknowledgement status.
                m_latestAcknowledgedResult = new JobList();
                // Passing false only resets the timer; it does not ask the background loop for a
                // search.
                startUpdateTask(100, false);
                postNewJobs(list);
            }

            return ret;
        }

        public void setForcedLogout(boolean set) throws RemoteException {
            m_forcedlogout = set;
        }

        public void logout() throws RemoteException {
            // Stops the service first and then logs out through the login handler; the service's
            // own teardown happens later in onDestroy.
            shutdown();
            if (m_loginHandler != null) {
                m_loginHandler.logout();
            }
        }

        public boolean getUpdates() throws RemoteException {
            // Sets m_runRefresh, so the next logged-in loop pass runs a search; the return value
            // is true whatever the search later finds.
            startUpdateTask(100, true);
            return true;
        }

        public int getMessageCount() throws RemoteException {
            return messageCount;
        }

        public void Threadshutdown() throws RemoteException {
        }

        public boolean NavexBagScan(String navexId, String navexBagNo) throws RemoteException {
            // The return value is true whether or not the post succeeds.
            m_httpComms.PostNavexScan(navexId, navexBagNo, m_courierData);
            return true;
        }
    };

    /**
     * Turns an implicit service intent into an explicit one only when exactly one service resolves
     * it; zero or several matches give null. The copy keeps the original action and extras and
     * adds the resolved component.
     */
    public static Intent intentToExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public static Intent createIntent(Context context, Class<?> cls) {
        // Builds the intent with the class's full name as its action, which is the action onBind
        // checks before returning the binder stub.
        return intentToExplicitIntent(context, new Intent(cls.getName()));
    }

    /**
     * Order matters here: the channel comes before startForeground, the locks and handler before
     * anything that synchronizes on them, and the helpers before the background loop and
     * startUpdateTask, which use them. Each field is made only if still null, so existing objects
     * are kept.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        try {

            createNotificationChannel();
            // SDK_INT > N (24) means API 25 and up. The channel is created first so that on O and
            // later the foreground notification can use it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                startForeground();

            if (m_latestSearchResultLock == null)
                m_latestSearchResultLock = new Object();
            if (m_latestStatusListLock == null)
                m_latestStatusListLock = new Object();
            if (m_messageListLock == null)
                m_messageListLock = new Object();
            if (m_timerLock == null)
                m_timerLock = new Object();

            if (m_handler == null)
                m_handler = new Handler();

            if (m_listenersLock == null)
                m_listenersLock = new Object();
            if (m_httpCommsLock == null)
                m_httpCommsLock = new Object();

            if (m_latestSearchResult == null)
                m_latestSearchResult = new JobList();

            if (m_messageList == null)
                m_messageList = new StatusList();

            if (m_latestStatusList == null)
                m_latestStatusList = new StatusList();

            if (m_listeners == null)
                m_listeners = new ArrayList<>();

            if (m_httpComms == null) {
                m_httpComms = new HttpComms(this);
            }

            if (m_courierData == null) {
                m_courierData = new CourierData(this);
            }

            if (m_jobSearcher == null) {
                m_jobSearcher = new JobSearcher(this);
            }

            if (m_loginHandler == null) {
                m_loginHandler = new LoginHandler(this);
            }

            if (m_statusHandler == null) {
                m_statusHandler = new StatusHandler(this, this.getBaseContext());
            }
            // On API 11 and later plain execute runs tasks one after another, so this endless loop
            // is put on the thread pool instead; otherwise every PostNewJobsTask started with
            // execute would wait behind it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                m_asyncThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                m_asyncThread.execute();
            }
            // Asks for a refresh right away only when the courier data reports an existing login.
            startUpdateTask(100, m_courierData.isLoggedIn());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The channel has high importance, shows a badge, is public on the lock screen and has no
     * sound of its own; on API 25 and below nothing is created and m_notificationChannel stays
     * null.
     */
    private void createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(getColor(R.color.red));
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            m_notificationChannel = channel;

            NotificationManager manager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows the ongoing notification that keeps the service in the foreground; tapping it opens
     * BaseActivity, reusing an existing instance at the top instead of stacking a new one.
     */
    private void startForeground() {
        Notification.Builder notificationBuilder;


        if (m_notificationChannel != null) {
            notificationBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        } else {
            notificationBuilder = new Notification.Builder(getApplicationContext());
        }

        Context context = getApplicationContext();

        Intent resultIntent = new Intent(context, BaseActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder
                .setContentTitle(this.getString(R.string.app_name))
                .setContentText("Navigator service is running...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(notifyIntent);
        Notification notification = notificationBuilder.build();
        // These flags keep the notification from being cleared by the user and mark it as ongoing.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        // 1234 is the foreground notification's id, kept separate from the ids Notify uses.
        startForeground(1234, notification );

    }

    /**
     * START_STICKY lets the system restart the service with a null intent, which the null check
     * handles by skipping straight to the location subscription. A "message" extra raises a
     * notification under Config.NEW_JOB_ID, and a "data" extra is run as a command string.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            if (intent != null) {
                Log.i(TAG, "Received start with intent");

                Bundle extras = intent.getExtras();
                if (extras != null) {
                    String action = extras.getString("action");
                    String message = intent.getExtras().getString("message");
                    String err = intent.getExtras().getString("error");
                    String result = intent.getExtras().getString("data");

                    if (message != null) {
                        Notify(Config.NEW_JOB_ID, "Notification", message, null);
                    }

                    if (result != null) {
                        processCommand(result);
                    }
                }
            }

            // Run the generic start
            subscribeToLocationServices();
        } catch (Exception exp)
        {
            Log.d("onStartCommand" , String.valueOf(exp.getMessage()));
        }

        return START_STICKY;
    }

    /**
     * Treats the string as a run of single-character commands, one per pass; characters that match
     * neither command are skipped. A null or blank string runs no pass, and the method returns
     * true in every case. Example: a three-character string runs three passes, searching once for
     * each character equal to Config.CMD_GET_JOB_DATA.
     */
    public boolean processCommand(String commands) {
        boolean ret = true;

        char command;
        boolean loop = true;

        if (commands == null || commands.trim().length() == 0) {
            loop = false;
        }

        while (loop) {
            Log.w(TAG, "Interest: COMMAND = [" + commands + "]");
            if (commands != null && commands.length() > 0) {
                command = commands.charAt(0);
                if (command == Config.CMD_PING) {
                    Log.w(TAG, "Interest: Received CMD_PING");
                    // Understood
                } else if (command == Config.CMD_GET_JOB_DATA) {

                    Log.w(TAG, "Interest: Received CMD_GET_JOB_DATA");
                    // The search runs on whatever thread called processCommand, and a null result
                    // posts nothing.
                    SearchResult theResult = GetJobSearcher().search(m_courierData.getSession(), false);
                    if (theResult != null)
                        postNewJobs(theResult.getJoblist());
                }

                // Each command is a single character
                commands = commands.substring(1);
            } else {
                loop = false;
            }
        }
        return ret;
    }

    /**
     * Requests high-accuracy fixes every minute, delivered on the calling thread's looper, and
     * feeds each last location into storeLocation.
     */
    private void subscribeToLocationServices() {
        try {
            if (fusedLocationClient != null)
                return;

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            LocationRequest mLocationRequest = new LocationRequest();

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(FASTEST_INTERVAL);
            mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();
            SettingsClient settingsClient = LocationServices.getSettingsClient(this);
            // The settings check is started but its result is not read here; updates are requested
            // regardless.
            settingsClient.checkLocationSettings(locationSettingsRequest);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    try
                    {
                        if (locationResult != null) {
                            Location location = locationResult.getLastLocation();
                            if (location != null)
                                storeLocation(location);
                        }
                    } catch (Exception exp) {
                        Log.d("onLocationResult" , String.valueOf(exp.getMessage()));
                    }
                }
            };
            fusedLocationClient.requestLocationUpdates(mLocationRequest,
                    locationCallback,
                    Looper.myLooper());
        } catch (SecurityException error) {
            // A missing location permission shows up as a notification, and the client is
            // dropped, so a later start tries again.
            fusedLocationClient = null;
            Notify(0, "Error Acquiring Location Services", error.getMessage(), null);
        }
    }

    // Get the fix in seconds since last fixed
    private long getLastFixSeconds() {
        long ret = TWO_MINUTES;
        if (currentLocation != null) {
            Date date = new Date();
            ret = (date.getTime() - currentLocation.getTime()) / 1000;
        }
        return ret;
    }

    /**
     * Every fix updates CourierData and is announced to listeners, but currentLocation and the
     * server ping change only for a first fix, a move beyond MINIMUM_DISTANCE, or a time gap of at
     * least FIVE_MINUTES. Example: 15 m moved 2 minutes later is not stored; 25 m is.
     */
    private void storeLocation(Location location) {
        if (location == null)
            return;

        try {
            boolean storeit = false;

            // Sets the courier data object to the latest location
            if (m_courierData != null) {
                m_courierData.setLocation(location);

                // We won't store its value if already near out current location
                if (currentLocation != null) {
                    float distance;
                    distance = currentLocation.distanceTo(location);
                    if (distance > MINIMUM_DISTANCE)
                        storeit = true;
                    // The absolute difference means a fix that arrives out of order, with an older
                    // time, can also pass the five-minute test.
                    long fixChange = Math.abs(location.getTime() - currentLocation.getTime());
                    if (fixChange >= FIVE_MINUTES)
                        storeit = true;
                } else
                    storeit = true;

                // Stores the current location
                if (storeit) {
                    currentLocation = location;
                    if (m_httpComms != null)
                        m_httpComms.SendPing(m_courierData);
                }
            }

            // Notify all the other listeners of the location change
            synchronized (m_listenersLock) {
                for (CourierServiceListener listener : m_listeners) {
                    if (listener != null) {
                        // We want to manage any exception individually so that if a single listener
                        // throws an exception, then it doesn't disrupt the other listeners.
                        try {
                            listener.locationChanged();
                        } catch (RemoteException e) {
                            Log.w(TAG, "Failed to notify listener " + listener, e);
                        } catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception exp)
        {
            exp.printStackTrace();
        }
    }

    /**
     * Stops the loop, cancels the background task, removes the timer callback and location
     * updates, and drops the helpers, lists and several locks.
     */
    public void onDestroy() {
        super.onDestroy();
        m_running = false;

        // If was logged in then send a shutdown
        if ((m_loginHandler.isLoggedIn()) && (m_forcedlogout == false)) {
            // Passing false means notifyOfShutdown shows nothing, so no notification is raised on
            // this path.
            notifyOfShutdown(false);
        }

        // Mop up all the allocated memory objects. This may not work and their might be leaks,
        // but at least we are trying to do something about it.
        if (m_asyncThread != null) {
            // Taken so that cancelling waits until any working loop pass has released the lock.
            synchronized (m_lock) {
                m_asyncThread.cancel(true);
                m_asyncThread = null;
            }
        }

        // Stop the timer
        synchronized (m_timerLock) {
            if (m_handler != null) {
                m_handler.removeCallbacks(updateTask);
                m_handler = null;
            }
            m_timerLock = null;
        }

        if (m_courierData != null) {
            m_courierData = null;
        }

        if (m_loginHandler != null) {
            m_loginHandler = null;
        }

        if (m_jobSearcher != null) {
            m_jobSearcher = null;
        }

        if (m_statusHandler != null) {
            m_statusHandler = null;
        }

        if (m_httpComms != null) {
            m_httpComms = null;
        }
        if (m_latestSearchResultLock != null) {
            m_latestSearchResultLock = null;
        }
        if (m_latestStatusListLock != null) {
            m_latestStatusListLock = null;
        }

        if (m_httpCommsLock != null) {
            m_httpCommsLock = null;
        }

        if (m_latestSearchResult != null) {
            m_latestSearchResult = null;
        }

        if (m_listenersLock != null) {
            m_listenersLock = null;
        }

        if (m_latestStatusList != null) {
            m_latestStatusList.clear();
            m_latestStatusList = null;
        }

        if (m_listeners != null) {
            m_listeners.clear();
            m_listeners = null;
        }

        if (fusedLocationClient != null) {
            // Removes updates with the same callback object that was registered in
            // subscribeToLocationServices.
            fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient = null;
        }

    }

    /**
     * Gives in-process callers the service object itself; onBind in this class returns only
     * apiEndpoint or null, never this binder.
     */
    public class LocalBinder extends Binder {
        public CourierService getServiceInstance() {
            return CourierService.this;
        }
    }

    public int newMessageCount() {
        return messageCount;
    }

    public void onLowMemory() {
        // Shows the low-resources notification under Config.LOW_SYSTEM_MEMORY_ID without freeing
        // anything.
        notifyOfLowMemory();
    }

    /**
     * Removes any pending post of updateTask before posting it again, so repeated calls leave one
     * pending timer. The refresh flag is only ever raised here: a call with false leaves an
     * earlier request from getUpdates in place.
     */
    public void startUpdateTask(int timeInMilliseconds, boolean refresh) {

        synchronized (m_timerLock) {
            if (m_handler != null) {
                m_handler.removeCallbacks(updateTask);
                m_handler.postDelayed(updateTask, timeInMilliseconds);
                Log.i(TAG, "Interest: startUpdateTask: Timer task posted");
                if (refresh)
                    m_runRefresh = refresh;
            }
        }
    }

    // Processes the supplied status object which performs various actions based on the status
    // type. This method returns 'true' if the status was actioned.
    public boolean processStatus(JobStatus status) {
        boolean ret = false;

        // The status is compared as a string. String.valueOf(STATUS_LAST_POD) is "20.0", so a
        // status of "20" does not match.
        if (status.getStatus().compareToIgnoreCase(String.valueOf(Config.STATUS_LAST_POD)) == 0) {
            if (status.m_jobIds != null)
                if (status.m_jobIds.size() > 0) {
                    for (String jobId : status.m_jobIds) {
                        // The lock is taken per id, so another thread can run between removals.
                        synchronized (m_latestSearchResultLock) {
                            if (m_latestSearchResult.getJobs() != null) {
                                if (m_latestSearchResult.size() > 0) {
                                    Job delete = null;
                                    for (Job job : m_latestSearchResult.getJobs()) {
                                        if (Integer.toString(job.getJobid()).equals(jobId)) {
                                            delete = job;
                                            break;
                                        }
                                    }

                                    if (delete != null) {
                                        m_latestSearchResult.getJobs().remove(delete);
                                        ret = true;
                                    }
                                }
                            }
                        }
                    }
                }
        }

        if (ret)
            postNewJobs(m_latestSearchResult);

        return ret;
    }

    /**
     * For a full result the job list is posted as is. For an update, jobs in the current list that
     * are neither in the update's job list nor in its closed list are added to the update's job
     * list, which is changed in place and then posted. A null list on the result ends in the catch
     * block with nothing posted.
     */
    public void postJobUpdates(SearchResult theSearchResult) {
        if (theSearchResult == null)
            return;

        try {
            JobList joblist = theSearchResult.getJoblist();
            JobList closedlist = theSearchResult.getClosedlist();
            StatusList mesagelist = theSearchResult.getM_msgList();

            Log.i(TAG, "Close list: " + closedlist.size());
            Log.i(TAG, "Job list: " + joblist.size());

            // A full (non-update) result is always posted. An update is posted when it closes or
            // carries any job.
            boolean jobschanged = (closedlist.size() > 0 || joblist.size() > 0 ? true : false);
            // Example: current jobs 1, 2 and 3, an update carrying job 2 and closing job 3 gives a
            // posted list of 2 and 1.
            if (theSearchResult.getUpdate() == false)
                jobschanged = true;

            if (jobschanged)
                Log.i(TAG, "Lists changed");

            // Create a job list from the update
            if (theSearchResult.getUpdate()) {
                synchronized (m_latestSearchResultLock) {

                    Log.i(TAG, "Processing new general message");
                    Log.i(TAG, "Processing job lists");

                    List<Job> currentList = m_latestSearchResult.getJobs();
                    Log.i(TAG, "Existing list: " + currentList.size());
                    for (Job job : currentList) {
                        boolean found = false;
                        if (job != null) {

                            for (Job newJob : joblist.getJobs()) {
                                if (newJob != null)
                                    if (newJob.getJobid() == job.getJobid()) {
                                        found = true;
                                        break;
                                    }
                            }

                            Log.i(TAG, "Checking again closed job lists " + job.getJobid());

                            boolean closed = false;
                            for (Job closedJob : closedlist.getJobs()) {
                                Log.i(TAG, "Checking " + job.getJobid() + " " + closedJob.getJobid());
                                if (closedJob != null) {
                                    if (closedJob.getJobid() == job.getJobid()) {
                                        closed = true;
                                        break;
                                    }
                                }
                            }

                            // An update with empty job and closed lists finds nothing in either,
                            // so jobschanged stays false and nothing is posted.
                            if ((found == true) || (closed))
                                jobschanged = true;

                            if ((found == false) && (closed == false))
                                joblist.getJobs().add(job);
                        }
                    }
                }
            }
            if (jobschanged) {
                postNewJobs(joblist);
            }
        } catch (Exception exp)
        {
            Log.i(TAG, String.valueOf(exp.getMessage()));
        }
    }

    public void setFlags(Intent m_Intent) {
        // Despite its name this only sets the intent's action to ACTION_VIEW.
        m_Intent.setAction(Intent.ACTION_VIEW);
    }

    /**
     * Builds a notification that opens StartupActivity; when a job id is given, the action is
     * replaced by "DUMMY" and the id is added as the "jobid" extra.
     */
    public void Notify(int notifyId, CharSequence Title, CharSequence Text, String jobId) {
        try {
            Intent intent;
            PendingIntent pendingIntent;
            intent = new Intent(this, StartupActivity.class);
            setFlags(intent);
            if (jobId != null) {
                intent.setAction("DUMMY");
                intent.putExtra("jobid", jobId);
            }
            // Each notification id has its own pending intent, so each one opens its own job.
            pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            // API 16 and later use the platform builder, with the channel on API 26 and up; API 15
            // and earlier take the compat branch below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // A notification replaces only the one shown under the same id.
                Notification notification = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(Title)
                            .setContentText(Text)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(pendingIntent);
                    notification = builder.build();

                } else {
                    Notification.Builder builder = new Notification.Builder(getApplicationContext())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(Title)
                            .setContentText(Text)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setContentIntent(pendingIntent);
                    notification = builder.build();
                }

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(notifyId, notification);
            } else {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(Title)
                        .setContentText(Text);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setContentIntent(pendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(notifyId, mBuilder.build());
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }
    public void notifyOfNewJob(Job job) {
        // Titled with the newJobs string and showing the consignment; the job id goes into the tap
        // intent.
        Notify(Config.NEW_JOB_ID,
                getString(R.string.newJobs),
                job.getConsignment(),
                Integer.toString(job.getJobid())
        );
    }

    /**
     * Messages for different jobs show side by side, and a newer message for the same job replaces
     * the earlier one.
     */
    public void notifyOfNewStatus(Job job, JobStatus status) {
        // Notified under the job's id, as a consignment need not be a number.
        Notify(job.getJobid(),
                job.getConsignment() + " " + getString(R.string.newMessage),
                status.getMessage(),
                Integer.toString(job.getJobid()));
    }

    public void notifyOfShutdown(Boolean show) {
        // With show false nothing is shown; only a true argument raises the shutdown notice.
        if (show) {
            Notify(Config.LOW_SYSTEM_MEMORY_ID,
                    getString(R.string.forceLogoutText),
                    getString(R.string.LowResourcesShutdown),
                    null);
        }
    }

    public void notifyOfLowMemory() {
        Notify(Config.LOW_SYSTEM_MEMORY_ID,
                getString(R.string.resourceWarning),
                getString(R.string.LowResources),
                null);
    }

    /**
     * Synchronized on the service instance, the same monitor PostNewJobsTask.onPostExecute holds
     * while it clears the busy flag and picks up a pending list.
     */
    public synchronized void postNewJobs(JobList jobList) {
        // A list posted while an earlier one is still processing waits, and the newest one waiting
        // is posted when that ends. The flag is set inside doInBackground and cleared in
        // onPostExecute.
        if (postingNewJobs == false) {
            PostNewJobsTask task = new PostNewJobsTask();
            task.execute(jobList);
        } else
            m_pendingJobList = jobList;
    }

    /**
     * Plays the default notification sound once and releases the player when it finishes; a null
     * player from create or any other failure is caught and logged.
     */
    private void playAudio() {
        try {
            MediaPlayer mp = MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
            mp.setVolume(100, 100);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

        } catch (Exception e) {
            Log.e("beep", "error: " + e.getMessage(), e);
        }
    }

    /**
     * Tells listeners to redraw, then plays the sound when at least one job in the latest result
     * is still below STATUS_ACKNOWLEDGED.
     */
    public void refreshList() {
        synchronized (m_listenersLock) {
            for (CourierServiceListener listener : m_listeners) {
                if (listener != null) {
                    // We want to manage any exception individually so that if a single listener
                    // throws an exception, then it doesn't disrupt the other listeners.
                    try {
                        listener.handleJobsUpdated();
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to notify listener " + listener, e);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Determine if we have any jobs requiring a pickup
        boolean play = false;
        for (Job job : m_latestSearchResult.getJobs()) {
            // Any job with a status value below STATUS_ACKNOWLEDGED (6.01) plays the notification
            // sound.
            if (job.getCurStatusValue() < Config.STATUS_ACKNOWLEDGED) {
                play = true;
                break;
            }
        }

        if (play) {
            playAudio();
        }
    }

    /**
     * Called by the background loop when CourierData reports a geofence and the position is
     * outside it.
     */
    public void leftGeofence() {
        // Notify all the other listeners that we have left the geofence
        synchronized (m_listenersLock) {
            for (CourierServiceListener listener : m_listeners) {
                if (listener != null) {
                    // We want to manage any exception individually so that if a single listener
                    // throws an exception, then it doesn't disrupt the other listeners.
                    try {
                        listener.leftGeofence();
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to notify listener " + listener, e);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending timer post and asks the system to stop the service; the rest of the
     * teardown happens in onDestroy.
     */
    public void shutdown() {
        Log.i(TAG, "shutdown");
        synchronized (m_timerLock) {
            if (m_handler != null)
                m_handler.removeCallbacks(updateTask);
        }
        stopSelf();
    }

    /**
     * Listeners are always told; only a true argument marks the forced logout and stops the
     * service. The flag is set before shutdown so that onDestroy skips the shutdown notice.
     */
    public void forceLogout(Boolean normal) {
        // The service has been forced to log out.
        // Therefore, we should notify the listeners to that the system is going to shutdown so they can change
        // the UI to notify the user appropriately
        synchronized (m_listenersLock) {
            for (CourierServiceListener listener : m_listeners) {
                if (listener != null) {
                    // We want to manage any exception individually so that if a single listener
                    // throws an exception, then it doesn't disrupt the other listeners.
                    try {
                        listener.forcelogout(normal);
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to notify listener " + listener, e);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (normal) {
            m_forcedlogout = true;
            shutdown();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try
        {
            // Only an intent whose action is this class's full name, as createIntent builds it,
            // gets the stub; any other action, or a null intent whose exception is caught, gets
            // null.
            if (CourierService.class.getName().equals(intent.getAction()))
            {
                return apiEndpoint;
            }
        }
        catch (Throwable ex)
        {
            Log.w(TAG, "Unknown Exception caught");
        }
        return null;
    }


    /**
     * Forwards the URL to every listener so a client can open it.
     */
    public void openUrl(String url) {
        synchronized (m_listenersLock) {
            for (CourierServiceListener listener : m_listeners) {
                if (listener != null) {
                    // We want to manage any exception individually so that if a single listener
                    // throws an exception, then it doesn't disrupt the other listeners.
                    try {
                        listener.handleOpenUrl(url);
                    } catch (RemoteException e) {
                        Log.w(TAG, "Failed to notify listener " + listener, e);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * These getters return the helpers created in onCreate, or null before onCreate and after
     * onDestroy.
     */
    public CourierData getCourierData() {
        return m_courierData;
    }

    public JobSearcher GetJobSearcher() {
        return m_jobSearcher;
    }

    public LoginHandler GetLoginHandler() {
        return m_loginHandler;
    }

    public StatusHandler GetStatusHandler() {
        return m_statusHandler;
    }

    public HttpComms GetHttpComms() {
        return m_httpComms;
    }

    /**
     * The service's worker loop, run on the thread pool so it does not block the serial AsyncTask
     * queue.
     */
    private class AsyncThreadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Loops once a second while the service is running, sending status updates,
            // refreshing jobs when requested and periodically checking the geofence
            while (m_running) {
                synchronized (m_lock) {
                    // Nothing happens unless logged in, but the loop still sleeps and keeps
                    // polling once a second.
                    if (m_courierData != null && m_loginHandler != null && m_loginHandler.isLoggedIn()) {
                        try {
                            m_statusHandler.sendStatusUpdates(m_courierData.getSession());
                        } catch (Throwable err) {
                            Log.e(TAG, "Failed to send the status updates", err);
                        }

                        try {
                            if (m_runRefresh) {
                                Log.i(TAG, "Interest: Timer task running refresh");
                                // Cleared before the search, so a refresh requested while the
                                // search runs causes one more search on a later pass.
                                m_runRefresh = false;
                                SearchResult result = m_jobSearcher.search(m_courierData.getSession(), false);
                                if (result != null) {
                                    // An empty result is ignored, so the current list stays as it
                                    // is.
                                    if (result.size() > 0) {
                                        postJobUpdates(result);
                                    }
                                }
                            }
                        } catch (Throwable err) {
                            Log.e(TAG, "Failed to retrieve the job results", err);
                        }

                        // Starting from 59, the first logged-in pass already exceeds 40 and
                        // refreshes at once; the count then goes 0 to 1 and refreshes again when
                        // it reaches 41, so the refresh and geofence check run every 41 logged-in
                        // passes.
                        if (m_loopCount > 40) {
                            refreshList();

                            Log.v(TAG, "check for geofence");
                            // Check if we have geofence setup and if we are in it.
                            if (m_courierData.hasGeofence()) {
                                Log.v(TAG, "has a geofence");
                                if (!m_courierData.inGeofence()) {
                                    Log.v(TAG, "is outside geofence");
                                    leftGeofence();
                                }
                            }
                            m_loopCount = 0;
                        }
                        m_loopCount++;
                    }
                }
                // After the work is done, pause for a second
                try {
                    // The sleep happens outside m_lock, so onDestroy can take the lock during it
                    // and cancel without waiting a full pass.
                    Thread.sleep(1000);
                } catch (Throwable except) {
                    except.printStackTrace();
                }
            }
            return null;
        }

    }

    /**
     * Static, so the count is shared by all instances and survives the service being destroyed and
     * created again in the same process.
     */
    private static int m_loopCount = 59;
}
