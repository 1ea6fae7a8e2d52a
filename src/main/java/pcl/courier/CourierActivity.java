/*
 * Base activity for the courier screens. It copies the selected job, address, job list and status
 * list from myApp into its own fields, refreshes them from the bound service whenever jobs are
 * updated, and redraws a footer showing the user, the fix quality, pending status updates and the
 * online state. setContentView wraps every layout in a drawer whose side menu is built by
 * addButton, and each click is routed to onSideMenuItemSelected. Photos go from the camera into a
 * new media store entry, are then scaled, rotated by EXIF, JPEG-encoded to Base64 and returned as
 * an activity result.
 */
package pcl.courier;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CourierActivity extends BaseActivity {
    protected static final String TAG = JobViewActivity.class.getSimpleName();
    /**
     * Zero value used in several roles: no rotation, the origin passed to createBitmap, and the
     * icon and id of the version button in the side menu.
     */
    protected static final int NONE = 0;
    /**
     * Set only by setContentView; addButton and onHamburgerClicked dereference it, so they work
     * only after a layout has been set.
     */
    protected DrawerLayout drawer = null;
    protected Job m_selectedJob = null;
    protected JobList m_latestJobList = null;
    protected JobList m_selectedJobList = null;
    protected Address m_selectedAddress = null;
    protected StatusList m_latestStatusList = null;
    /**
     * Content URI string of the media entry created by takePhoto; empty means no photo is pending,
     * which encodePhoto and onActivityResult both check.
     */
    protected String m_photoUri = "";
    /**
     * Base64 JPEG of the last photo, or one received from another activity; hasPhoto treats an
     * empty string as no photo.
     */
    protected String m_photoEncoded = "";
    /**
     * Position kept across recreation; it is reset to 0 once it exceeds the size of the latest job
     * list.
     */
    protected int m_position = 0;
    protected boolean m_online = false;
    protected boolean m_gpsDisabled = false;
    /**
     * Count of queued status updates reported by the service, shown in the footer.
     */
    protected int m_statusCount = 0;
    /**
     * True when the latest job list has a length greater than zero.
     */
    protected boolean m_realEntries = false;

    protected void clearSelectedJobList() {
        myApp.clearSelectedJobList();
    }

    @Override
    protected void onServiceConnect() {
        super.onServiceConnect();
        // The config is read as soon as the service binds, and only the main screen then starts
        // the login check.
        readConfig();
        if (isMainScreen()) {
            launchCheckLogin();
        }
    }

    @Override
    protected void onHandleJobsUpdated() {
        super.onHandleJobsUpdated();
        // The work is posted to m_handler, so the remote calls and the view updates run on the
        // handler's thread and not inside the callback.
        m_handler.post(new Runnable() {
            public void run() {
                try {
                    if (isMainScreen()) {
                        // The finish flag is cleared before finish() so it takes effect once; a
                        // service exit request logs out and opens the login screen.
                        if (myApp.getFinish()) {
                            myApp.setFinish(false);
                            finish();
                        }
                        if (null != m_courierServiceApi) {
                            if (m_courierServiceApi.requestExit()) {
                                m_courierServiceApi.logout();
                                launchLogin();
                            }
                            m_online = m_courierServiceApi.getIsOnline();
                            m_gpsDisabled = m_courierServiceApi.getGPSDisabled();
                            // Lists are swapped under a lock on the activity. A null search result
                            // clears the field but leaves myApp's copy as it was.
                            synchronized (CourierActivity.this) {
                                m_latestJobList = m_courierServiceApi.getLatestSearchResult();
                                if (null != m_latestJobList) {
                                    myApp.setLatestJobList(m_latestJobList);
                                }
                            }
                            synchronized (CourierActivity.this) {
                                StatusList newStatusList = m_courierServiceApi.getLatestStatusList();
                                // A null or empty status list is ignored, so the last non-empty
                                // list stays in place.
                                if (null != newStatusList && newStatusList.size() > 0) {
                                    m_latestStatusList = newStatusList;
                                    myApp.setLatestStatusList(m_latestStatusList);
                                }
                            }
                        }
                    }
                    // Runs on every screen, using the list just fetched or the one restored
                    // earlier. With 3 jobs, a position of 5 resets to 0, while a position of 3 is
                    // kept because only a value greater than the size resets.
                    if (null != m_latestJobList) {
                        m_realEntries = (m_latestJobList.length() > 0) ? true : false;
                        if (m_position > m_latestJobList.size()) {
                            m_position = 0;
                        }
                    }
                    if (null != m_courierServiceApi) {
                        m_statusCount = m_courierServiceApi.getStatusQueueCount();
                    }
                    updateOnlineStats();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // The selections are read again from myApp, since another activity may have changed
            // them while this one was paused. The list is updated with the selected job both
            // before and after myApp recalculates the address status for it.
            m_selectedJob = myApp.getSelectedJob();
            m_latestJobList = myApp.getLatestJobList();
            if (m_selectedJob != null) {
                m_latestJobList.updateJobist(m_selectedJob);
                myApp.AddressStatusInListForSelectedJob();
                m_latestJobList.updateJobist(m_selectedJob);
            }
            updateOnlineStats();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        try {
            // Keys match onSaveInstanceState; a missing key yields 0 or false from the Bundle.
            m_position = state.getInt("m_position");
            m_statusCount = state.getInt("m_statusCount");
            m_online = state.getBoolean("m_online");
            m_gpsDisabled = state.getBoolean("m_gpsDisabled");
            m_realEntries = state.getBoolean("m_realEntries");
            // myApp restores its own state from the same bundle first, and the fields are then
            // read back from it.
            myApp.onRestoreInstanceState(state);
            m_latestJobList = myApp.getLatestJobList();
            m_selectedJob = myApp.getSelectedJob();
            m_latestStatusList = myApp.getLatestStatusList();
            m_selectedJobList = myApp.getSelectedJobList();
            m_selectedAddress = myApp.getSelectedAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("m_position", m_position);
        outState.putInt("m_statusCount", m_statusCount);
        outState.putBoolean("m_online", m_online);
        outState.putBoolean("m_gpsDisabled", m_gpsDisabled);
        outState.putBoolean("m_realEntries", m_realEntries);
        // myApp writes its selections into the same bundle that onRestoreInstanceState later hands
        // back to it.
        myApp.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The latest job list is not read here; onResume reads it.
        m_selectedJob = myApp.getSelectedJob();
        m_latestStatusList = myApp.getLatestStatusList();
        m_selectedAddress = myApp.getSelectedAddress();
        m_selectedJobList = myApp.getSelectedJobList();
    }


    @Override
    protected void onDestroy() {
        try {
            // Only this activity's references are dropped; the copies in myApp remain.
            m_position = 0;
            m_selectedJob = null;
            m_latestJobList = null;
            m_selectedJobList = null;
            m_latestStatusList = null;
            m_selectedAddress = null;
        } catch (Throwable e) {
            Log.i(TAG, "Failed CourierListActivity on destroy: " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void updateOnlineStats() {
        super.updateOnlineStats();
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // Screens whose layout has no footer skip the whole update.
                RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.footer);
                if (null == footerLayout) {
                    return;
                }
                try {
                    TextView usernameLabel = (TextView) findViewById(R.id.usernamelabel);
                    usernameLabel.setText(m_config.getUser());
                    ProgressBar progressQuality = (ProgressBar) findViewById(R.id.positionQuality);
                    // A fix accuracy of -1 hides the bar and 0 or more shows it. Colour: below 10
                    // is red, 10 to 59 is yellow, 60 and above is green; for example, 45 gives
                    // yellow.
                    int quality = getFixAccuracy();
                    if (quality == -1) progressQuality.setVisibility(View.GONE);
                    if (quality >= 0) progressQuality.setVisibility(View.VISIBLE);
                    progressQuality.setProgress(quality);
                    int color = (quality < 60) ? getResources().getColor(R.color.yellow) : Color.GREEN;
                    color = (quality < 10) ? getResources().getColor(R.color.red) : color;
                    LayerDrawable layerDrawable = (LayerDrawable) progressQuality.getProgressDrawable();
                    // Layer 2 of the progress drawable is tinted, and SRC mode replaces its pixels
                    // with the chosen colour. This needs a drawable with at least three layers.
                    Drawable progress = layerDrawable.getDrawable(2);
                    progress.setColorFilter(color, PorterDuff.Mode.SRC);
                    progressQuality.setAlpha(getFixAlpha());
                    ProgressBar progress2 = (ProgressBar) findViewById(R.id.progress);
                    TextView onlineText = (TextView) findViewById(R.id.online);
                    TextView statusCount = (TextView) findViewById(R.id.statusCount);
                    ImageView gcmEnabled = (ImageView) findViewById(R.id.gcmEnabled);
                    // A count of 0 shows "Synchronized." and hides the spinner; a count of 2 shows
                    // "2 Update(s).." with the spinner visible.
                    if (m_statusCount == 0) {
                        progress2.setVisibility(View.INVISIBLE);
                        statusCount.setText("Synchronized.");
                    } else {
                        statusCount.setText("" + m_statusCount + " Update(s).." );
                        progress2.setVisibility(View.VISIBLE);
                    }
                    // When offline, the online label and the push icon are dimmed to 30% opacity.
                    if (m_online) {
                        onlineText.setAlpha(1f);
                        gcmEnabled.setAlpha(1f);
                    } else {
                        onlineText.setAlpha(0.3f);
                        gcmEnabled.setAlpha(0.3f);
                    }
                    if (gcmEnabled != null) {
                        // The push icon is shown only while a push session exists.
                        if (getPushSession() != null)
                            gcmEnabled.setVisibility(View.VISIBLE);
                        else
                            gcmEnabled.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("UpdateOnlineStats", e.getMessage());
                }
            }
        });
    }

    /**
     * Builds a full-width, left-aligned white button with the icon on its left and 10dp padding,
     * and appends it to the drawer_menu table. If the table is not found, the button is still
     * returned but never attached. A click closes the drawer and passes the button's id to
     * onSideMenuItemSelected.
     */
    public Button addButton(int iconId, int id, String text) {
        Button button = new Button(this);
        TableLayout menuTable = (TableLayout) drawer.findViewById(R.id.drawer_menu);
        if (null != menuTable) {
            LinearLayout.LayoutParams options = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            button.setText(text);
            button.setId(id);
            options.weight = 1.0f;
            options.gravity = Gravity.LEFT;
            button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            button.setLayoutParams(options);
            button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            button.setTextColor(Color.BLACK);
            button.setBackgroundColor(Color.WHITE);
            button.setPadding(dpPixels(10), dpPixels(10), dpPixels(10), dpPixels(10));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.LEFT);
                    onSideMenuItemSelected(v.getId());
                }
            });
            menuTable.addView(button);
        }
        return button;
    }

    public void addButton(int iconId, int id, int name) {
        // Resolves the string resource and delegates; the button it creates is not returned.
        String text = getResources().getString(name);
        addButton(iconId, id, text);
    }

    @Override
    protected void onHamburgerClicked() {
        super.onHamburgerClicked();
        drawer.openDrawer(GravityCompat.START);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is inserted as child 0 of the DrawerLayout, so it is the main
        // content and the drawer panel slides over it.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = layoutInflater.inflate(R.layout.drawer_view, null);
        View childView = layoutInflater.inflate(layoutResID, null);
        drawer = (DrawerLayout)contentView.findViewById(R.id.drawer_layout);
        Button logoutButton = (Button)contentView.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        // Logout is offered only on the main screen.
        if (!isMainScreen()) {
            logoutButton.setVisibility(View.GONE);
        }
        drawer.addView(childView, 0);
        super.setContentView(drawer);
        // The side menu is built last because addButton needs drawer to be set.
        onCreateSideBarMenu();
    }

    public void updateGPSWarning() {
        // Shows a toast only when the service last reported GPS as disabled.
        if (m_gpsDisabled) {
            Toast toast = Toast.makeText(getBaseContext(), getString(R.string.GPS), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Result code Config.RESULT_HASPHOTO and the "PHOTO" extra are what onActivityResult looks
     * for. If building the result throws, Config.RESULT_HASPHOTO is still set, but without data.
     */
    public void setPhotoResult() {
        try {
            Intent dataIntent = new Intent();
            dataIntent.putExtra("PHOTO", m_photoEncoded);
            // The subclass hook receives the same string that goes into the result.
            onPhotoTaken(m_photoEncoded);
            setResult(Config.RESULT_HASPHOTO, dataIntent);
        } catch (Exception e) {
            setResult(Config.RESULT_HASPHOTO);
        }
    }

    protected Bitmap RotateBitmap(Uri uri) {

        // Loads the image, reads its EXIF orientation, scales it so the longer side is at most
        // 1024 pixels, and rotates it. For example, 4000x3000 has a ratio above 1, so scale =
        // 4000/1024 = 3.906 and the result is 1024x768. A 3000x4000 image becomes 768x1024, and an
        // 800x600 image keeps scale 1 through Math.max and is not resized.
        Bitmap resizedBitmap = null;
        int orientation = NONE;
        int rotation = NONE;
        Bitmap bmp = null;

        try {
            // If loading fails, bmp stays null; the scaling block then throws and null is
            // returned.
            bmp = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
            // Orientation stays 0 when EXIF cannot be read, and 0 matches none of the rotation
            // cases below.
            orientation = NONE;
            // Reading EXIF from a stream needs the ExifInterface(InputStream) constructor from API
            // 24. Older releases read it from the file the media entry's data column names.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream in = getApplicationContext().getContentResolver().openInputStream(uri);
                if (in != null) {
                    ExifInterface ei = new ExifInterface(in);
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    in.close();
                }
            }
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                cursor.moveToFirst();
                ExifInterface ei = new ExifInterface(cursor.getString(0));
                cursor.close();
                orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int newHeight = 1024;
            // A square image has a ratio of exactly 1, so its height is used; for a square that
            // gives the same result.
            float scale = Math.max(1, (float) bmp.getWidth() / bmp.getHeight() > 1 ? (float) bmp.getWidth() / newHeight : (float) bmp.getHeight() / newHeight);
            int newWidth = Math.round(bmp.getWidth() / scale);
            resizedBitmap = Bitmap.createScaledBitmap(bmp, newWidth, Math.round(bmp.getHeight() / scale), true);

            // Rotate according to the EXIF orientation
            rotation = NONE;

            // Only the plain 90, 180 and 270 orientations rotate; normal and mirrored values leave
            // rotation at 0, and createBitmap then applies an identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            }
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, NONE, NONE, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);

        } catch (Exception e) {
            e.printStackTrace();
            // On any scaling or rotation failure, the unscaled original is returned.
            resizedBitmap = bmp;
        }

        return resizedBitmap;

    }

    protected boolean encodePhoto() {
        // Encodes at JPEG quality 80 and recycles the bitmap once it is compressed. Base64.DEFAULT
        // inserts line breaks into the output. Returns true only when encoding and setPhotoResult
        // both succeed; it returns false when no URI is pending or any step throws.
        if (m_photoUri.length() > 0) {
            try {
                Bitmap rotatedBitmap = RotateBitmap(Uri.parse(m_photoUri));
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                rotatedBitmap.recycle();
                m_photoEncoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                setPhotoResult();
                Toast toast = Toast.makeText(CourierActivity.this, getString(R.string.Photos_stored), Toast.LENGTH_LONG);
                toast.show();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Hook for subclasses, called whenever a photo becomes available; it does nothing by default.
     */
    public void onPhotoTaken(String photoBase64) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of Config.RESULT_HASPHOTO carrying "PHOTO" hands over a photo already encoded by
        // the activity that returned.
        if (resultCode == Config.RESULT_HASPHOTO && data != null && data.hasExtra("PHOTO")) {
            m_photoEncoded = data.getStringExtra("PHOTO");
            onPhotoTaken(m_photoEncoded);
        }
        // Request code Config.VIEW_POD_PHOTO encodes the photo written to m_photoUri; a cancelled
        // camera's empty entry is removed (also for the document image, request
        // Config.VIEW_ADDRESS_DOCUMENT_IMAGE).
        if (requestCode == Config.VIEW_POD_PHOTO && resultCode == RESULT_OK) {
            encodePhoto();
        } else if ((requestCode == Config.VIEW_POD_PHOTO || requestCode == Config.VIEW_ADDRESS_DOCUMENT_IMAGE) && resultCode != RESULT_OK && m_photoUri.length() > 0) {
            getContentResolver().delete(Uri.parse(m_photoUri), null, null);
        }
        // After any result, the selections are reloaded from myApp, since the returning activity
        // may have changed them.
        m_selectedJob = myApp.getSelectedJob();
        m_latestJobList = myApp.getLatestJobList();
        if (m_selectedJob != null) {
            m_latestJobList.updateJobist(m_selectedJob);
        }
    }

    @Override
    protected String getSession() {
        try {
            // Returns null when the remote call fails.
            return m_courierServiceApi.getSession();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getServer() {
        try {
            // Returns null when the remote call fails.
            return m_courierServiceApi.getServer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void readConfig() {
        try {
            // getFileStreamPath points into the app's private files directory, and the same file
            // is rebuilt from its parent directory.
            File configFile = getBaseContext().getFileStreamPath(Config.CONFIG_FILE);
            File path = configFile.getParentFile();
            File fullConfigFile = new File(path, Config.CONFIG_FILE);
            FileInputStream fs;
            // A missing or empty file has length 0, which leaves m_config unchanged.
            int fileSize = (int) fullConfigFile.length();
            if (fileSize <= 0) {
                return; // no config yet exists
            }
            fs = new FileInputStream(fullConfigFile);
            try {
                byte[] buffer = new byte[fileSize];
                // The whole file is read in one call, and only bytesRead bytes are unmarshalled
                // into a Parcel, which Config.CREATOR then turns back into a Config.
                int bytesRead = fs.read(buffer, 0, fileSize);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(buffer, 0, bytesRead);
                parcel.setDataPosition(0);
                m_config = Config.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            } finally {
                fs.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean hasPhoto() {
        return (m_photoEncoded.length() > 0);
    }

    public void takePhoto(int requestTakePhoto) {
        // Creates an empty JPEG entry in external media storage and stores its URI before
        // launching the camera, so onActivityResult can encode it or delete it. The grant flags
        // let the camera app write into it. The caller chooses the request code, for example
        // Config.VIEW_POD_PHOTO.
        requestPermissionsStorage();
        try {
            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            m_photoUri = fileUri.toString();
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            photoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(photoIntent, requestTakePhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    protected void addToSavedStatusList(JobStatus mJobStatus) {
        myApp.addToSavedStatusList(mJobStatus);
    }

    protected void sendSavedStatusList() {
        // Nothing is sent while no service is bound.
        if (null != m_courierServiceApi) {
            myApp.sendSavedStatusList(m_courierServiceApi);
        }
    }

    protected void setSelectedJob(Job job) {
        // Each setter keeps the field and myApp in step, so other activities read the same
        // selection through myApp.
        m_selectedJob = job;
        myApp.setSelectedJob(m_selectedJob);
    }

    protected void setSelectedAddress(Address address) {
        m_selectedAddress = address;
        myApp.setSelectedAddress(m_selectedAddress);
    }

    protected void setSelectedJobList(JobList jobs) {
        m_selectedJobList = jobs;
        myApp.setSelectedJobList(m_selectedJobList);
    }

    protected void commitStatus(JobStatus currentJobStatus) {
        // The status is queued in myApp first, then the queue is sent if the service is bound.
        addToSavedStatusList(currentJobStatus);
        sendSavedStatusList();
    }


    protected void launchAddressView() {
        // Opens the detailed address view with request code Config.VIEW_ADDRESS, and only when an
        // address is selected.
        if (m_selectedAddress != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, null);
            intent.setClass(this, AddressViewDetailedActivity.class);
            startActivityForResult(intent, Config.VIEW_ADDRESS);
        }
    }


    @Override
    protected boolean onCreateSideBarMenu() {
        addButton(android.R.drawable.ic_menu_more, R.id.menuHome, R.string.menuHome);
        addButton(android.R.drawable.ic_menu_rotate, R.id.menuRefresh, R.string.menuRefresh);
        addButton(android.R.drawable.ic_menu_preferences, R.id.menuTools, R.string.menuTools);
        // Help appears only on the main screen, and My Profile appears only there when the
        // configured server equals Config.SERVER_NAME, ignoring case.
        if (isMainScreen()) {
            addButton(android.R.drawable.ic_menu_help, R.id.menuHelp, R.string.menuHelp);
            if (m_config.getServer().equalsIgnoreCase(Config.SERVER_NAME)) {
                addButton(android.R.drawable.ic_menu_myplaces, R.id.menuMyProfile, R.string.menuMyProfile);
            }
        }
        // The version label is the last button, centred and grey, with no icon and id NONE;
        // clicking it closes the drawer and matches no case.
        Button button = addButton(NONE, NONE, getVersion());
        button.setGravity(Gravity.CENTER);
        button.setTypeface(null, Typeface.NORMAL);
        button.setTextColor(getResources().getColor(R.color.lightgrey));
        return super.onCreateSideBarMenu();
    }
    public boolean onSideMenuItemSelected(int id) {
        // Unknown ids are ignored, and the method returns true in every case. menuChat is handled
        // here even though this class never adds that button.
        switch (id) {
            case R.id.menuHelp:
                openUrl("HELP");
                break;
            case R.id.menuChat:
                openUrl("CHAT");
                break;
            case R.id.menuRefresh:
                refreshJobs();
                Toast toast = Toast.makeText(getBaseContext(), "Job Updates Requested", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case R.id.menuTools:
                openUrl("TOOLS");
                break;
            case R.id.menuHome:
                launchJobView();
                break;
        }
        return true;
    }

    @Override
    public void openOptionsMenu() {
        // The options menu key opens the side drawer.
        onHamburgerClicked();
    }

}
