/*
 * Gives the user feedback. playSound plays a raw sound resource and vibrates, and display shows a
 * sounded dialog that closes itself after a few seconds. exception routes an exception's message
 * through display as an error, and failures inside these methods are caught rather than passed to
 * the caller.
 */
package pcl.courier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

public class DelayedAlert {

    public static void playSound ( final Context context, int sound) {

        try {
            // The player releases itself once playback completes; if create returns null, the
            // resulting exception is caught below.
            final MediaPlayer mp = MediaPlayer.create(context, sound);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
            Vibrator v =(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 500 milliseconds
            v.vibrate(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void display(final Context context, final boolean error, final String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder (context).setTitle("Navigator").setMessage(message);

            final int TIMEOUT;

            // Errors stay up for 10,000 ms with the alert icon and error sound; other messages
            // stay up 3,000 ms with the info icon and success sound.
            if (error) {
                TIMEOUT = 10 * 1000;
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                playSound(context, R.raw.error);
            } else {
                TIMEOUT = 3 * 1000;
                builder.setIcon(android.R.drawable.ic_dialog_info);
                playSound(context, R.raw.success);
            }

            builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // Create and show the dialog

            final AlertDialog alert = builder.create();
            alert.show();

            // Looked up after show, when the dialog's views exist; resizing the message text
            // depends on this order.
            TextView mess = (TextView) alert.findViewById(android.R.id.message);
            mess.setTextSize(20);

            // Dismiss the dialog automatically after the timeout
            final Handler handler = new Handler();
            // Posted through a Handler bound to the calling thread's Looper, so display needs a
            // thread with a Looper, normally the UI thread.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            };

            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                           @Override
                                           public void onDismiss(DialogInterface dialog) {
                                               // Cancels the pending auto-dismiss when the dialog
                                               // closes first, so the runnable does not outlive it.
                                               handler.removeCallbacks(runnable);
                                           }
                                       }
                                       );

            handler.postDelayed(runnable, TIMEOUT);
        } catch (Exception e) {
            Log.d ("DelayedAlert.display",e.getMessage());
        }
    }

    public static void exception(Context context, Exception e) {
        display (context, true, e.getMessage());
    }
}
