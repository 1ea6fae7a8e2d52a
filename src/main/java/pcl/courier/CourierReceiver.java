package pcl.courier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
//  Starts the courier service when a broadcast is received

 public class CourierReceiver extends BroadcastReceiver 
 {
 	/**
 	 * Any broadcast that reaches this receiver starts the service; the action isn't checked.
 	 */
 	public void onReceive(Context context, Intent intent) 
     {
    	 context.startService(CourierService.createIntent(context, CourierService.class));
     }
 }
