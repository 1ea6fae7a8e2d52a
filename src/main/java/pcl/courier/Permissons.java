/*
 * Static helpers around Android runtime permissions. Request_* methods each ask for one permission
 * under its own request code, and Check_* methods read the current grant state and map it to a
 * three-valued enum. The request code comes back to the calling activity's permission-result
 * callback, which is how a caller tells the answers apart. ApplicatsionSettings offers a dialog
 * that opens this app's system settings page.
 */
package pcl.courier;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class Permissons {

    /**
     * Request codes run from 0x65 to 0x6B, with 0x69 not used. Each must stay distinct so that a
     * caller can match the requestCode passed to onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 0x0065;
    public static final int REQUEST_CAMERA = 0x0066;
    public static final int REQUEST_ACCESS_FINE_LOCATION = 0x0067;
    public static final int REQUEST_FOREGROUND_SERVICE = 0x0068;
    public static final int REQUEST_VIBRATE = 0x006A;
    public static final int REQUEST_ACCESS_BACKGROUND_LOCATION = 0x006B;
    /**
     * Unknown covers both a check that threw and a result code that is neither granted nor denied.
     */
    public enum PermissionsCheckResult{Unknown,Denied,Granted};


    /**
     * Asks for the instant-app foreground service permission; the answer is reported under
     * REQUEST_FOREGROUND_SERVICE.
     */
    public static void Request_FOREGROUND(Activity CurrentActivity){
        ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.INSTANT_APP_FOREGROUND_SERVICE},REQUEST_FOREGROUND_SERVICE);
    }

    public static void Request_STORAGE(Activity CurrentActivity){
        ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_EXTERNAL_STORAGE);
    }
    public static void Request_CAMERA(Activity CurrentActivity){
        ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
    }
    public static void Request_FINE_LOCATION(Activity CurrentActivity){ ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},REQUEST_ACCESS_FINE_LOCATION); }
    public static void Request_BACKGROUND_LOCATION(Activity CurrentActivity){ ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},REQUEST_ACCESS_BACKGROUND_LOCATION); }

    public static void Request_VIBRATE(Activity CurrentActivity){ ActivityCompat.requestPermissions(CurrentActivity,new String[]{Manifest.permission.VIBRATE},REQUEST_VIBRATE); }

    /**
     * Maps PackageManager codes: PERMISSION_GRANTED (0) becomes Granted and PERMISSION_DENIED (-1)
     * becomes Denied. Any other value, for example 5, becomes Unknown.
     */
    public static PermissionsCheckResult DecodePermissionCheckResult(int permissionCheck){
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return  PermissionsCheckResult.Granted;
        } else  if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            return  PermissionsCheckResult.Denied;
        }
        return  PermissionsCheckResult.Unknown;

    }

    /**
     * Wraps checkSelfPermission so that any exception during the check yields Unknown instead of
     * reaching the caller. The other Check_* methods follow the same pattern for their own
     * permission.
     */
    public static PermissionsCheckResult Check_STORAGE(Context context){
        try {
            return DecodePermissionCheckResult(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }

    public static PermissionsCheckResult Check_CAMERA(Context context){
        try {
            return DecodePermissionCheckResult(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }
    public static PermissionsCheckResult Check_FINE_LOCATION(Context context){
        try {
            return DecodePermissionCheckResult( ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }

    public static PermissionsCheckResult Check_BACKGROUND_LOCATION(Context context){
        try {
            return DecodePermissionCheckResult(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }

    public static PermissionsCheckResult Check_READ_PHONE_STATE(Context context){
        try {
            return DecodePermissionCheckResult( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }

    public static PermissionsCheckResult Check_READ_PHONE_NUMBERS(Context context){
        try {
            return DecodePermissionCheckResult( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS));
        }catch(Exception ex){
            return  PermissionsCheckResult.Unknown;
        }
    }

    /**
     * Shows a Yes/No dialog with msg on the given activity. Yes opens the system app-details page
     * for this package, where the user can change the app's permissions; No only closes the
     * dialog. Any exception while building or showing the dialog is printed and swallowed.
     */
    public static void ApplicatsionSettings(final Activity activity,String msg  ){

        try {
            // The click listener uses the application, not the activity, both for the package name
            // and to start the settings screen.
            final Application app=activity.getApplication();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            i.setData(Uri.fromParts("package", app.getPackageName(), null));
                            // started from the application context, so it needs its own task
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            app.startActivity(i);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            // The builder takes the activity itself, because a dialog must be attached to an
            // activity window.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(msg).setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
