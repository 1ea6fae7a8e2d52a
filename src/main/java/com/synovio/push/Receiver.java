/*
 * Shows a system notification and forwards incoming push messages to the courier background
 * service. onReceive lets the base push receiver process the broadcast first. Then, for message
 * broadcasts only, it copies the message extras into a cached service intent and starts the
 * service. Notify builds a notification that opens the startup screen. It uses the platform
 * builder with a channel on newer releases and the support builder on the oldest ones.
 */
package com.synovio.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmReceiver;

import pcl.courier.CourierService;
import pcl.courier.JobViewActivity;
import pcl.courier.R;
import pcl.courier.StartupActivity;

public class Receiver extends GcmReceiver
{

    /**
     * Channel ID used both when the channel is created and when notifications are built on API 26
     * and later, so both uses must match.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "pcl.courier.notifications";
    private static final String NOTIFICATION_CHANNEL_NAME = "WorkChannel";

    private Intent m_intent = null;
    private Class m_activityClass = JobViewActivity.class;
    private NotificationChannel m_notificationChannel = null;

    /**
     * Registers a high-importance channel with lights, a badge and public lock-screen visibility.
     * Notify calls it before every notification on API 26 and later. The inner version check keeps
     * the API 26 classes from being touched on older releases.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            m_notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            m_notificationChannel.enableLights(true);
            m_notificationChannel.setLightColor(context.getColor(R.color.red));
            m_notificationChannel.setShowBadge(true);
            m_notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(m_notificationChannel);
        }
    }

    public void Notify(Context ctx, String notificationTitle, String notificationMessage)
    {
        try
        {
            // Request code 0 and flags 0, so every notification opens the startup screen rather
            // than a specific job view.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, StartupActivity.class), 0);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                Notification.Builder builder = null;

                // Releases from API 26 need a channel ID on the builder, so the channel is created
                // before the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    createNotificationChannel(ctx);
                    builder = new Notification.Builder(ctx, NOTIFICATION_CHANNEL_ID);
                }else
                {
                    builder = new Notification.Builder(ctx);
                }

                builder.setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent);
                Notification notification = builder.build();
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                // The ID is fixed at 0, so each new notification replaces the one already shown
                // instead of stacking.
                manager.notify(0, notification);
            } else
            {
                // Reached only on API 15 and below, where the support builder ignores the channel
                // ID.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(notificationTitle)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setContentText(notificationMessage);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setContentIntent(pendingIntent);
                NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, builder.build());
            }
        }
        catch (Exception e)
        {
            // Any failure while building or posting is only logged, so a push never propagates an
            // exception out of Notify.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        try
        {
            // The base receiver handles the broadcast first; starting the service below happens in
            // addition to that handling.
            super.onReceive(context, intent);

            // Only message broadcasts are forwarded. A broadcast with no action throws here and
            // ends in the catch below.
            if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
            {
                Log.d("GCM", "Message Received");
                // The service intent is built once per receiver instance and reused, so extras
                // merged from earlier messages stay on it unless a later message has the same key.
                if (m_intent == null)
                    m_intent = CourierService.createIntent(context, CourierService.class);

                if (m_intent != null)
                {
                    // Stores the service intent's own action under the key action, then merges in
                    // every extra of the incoming message.
                    m_intent.putExtra("action", m_intent.getAction());
                    m_intent.putExtras(intent.getExtras());
                    // The application context starts the service, so it does not depend on the
                    // short-lived receiver context.
                    context.getApplicationContext().startService(m_intent);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
