/*
 * Robolectric tests of the app's system-level behaviour: which runtime permissions the screens
 * request, and in which order; the foreground notification of CourierService; and what the service
 * does on boot and on low memory. The tests use the inherited app, service, open and idle members,
 * and check the results through Robolectric shadows.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest extends AppHost {

	@Test
	public void locationThenBackgroundLocationAreAskedWithTheDisclosure() {
		Robolectric.buildActivity(StartupActivity.class).setup();
		JobViewActivity main = open(JobViewActivity.class).get();
		// Fine location is the first request, and its request code is kept so the test can answer
		// it by hand.
		PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
		// Robolectric does not deliver a permission result to the activity itself, so the test
		// grants the permission in the shadow and then calls onRequestPermissionsResult directly.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		idle();
		AlertDialog disclosure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Use of your location", shadowOf(disclosure).getTitle().toString());
		// Accepting the disclosure dialog is what leads to the background location request checked
		// below.
		disclosure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void cameraThenStorageAreAskedBeforeAPhoto() {
		MessageViewActivity screen = Robolectric.buildActivity(MessageViewActivity.class).setup().get();
		screen.findViewById(R.id.takepicture).performClick();
		assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Once the camera permission is granted, a second click gets past the camera check and
		// requests storage, which shows the order camera then storage.
		screen.findViewById(R.id.takepicture).performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void refusedPermissionIsNotAskedAgain() {
		// A rationale flag of true stands for a permission that was refused before, so the screen
		// must make no request and the last request stays null.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
		Robolectric.buildActivity(StartupActivity.class).setup();
		assertEquals(null, shadowOf(open(JobViewActivity.class).get()).getLastRequestedPermission());
	}

	@Test
	public void serviceRunsInTheForeground() {
		Notification running = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("Navigator service is running...", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void bootStartsTheServiceAndLowMemoryWarns() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		// The broadcast is queued on the main looper, so the looper is idled first to run the
		// receiver before the started service is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(CourierService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		service.get().onLowMemory();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The warning is looked for among all posted notifications by its title, not only the
		// latest one.
		assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(warning ->
				app.getString(R.string.resourceWarning).equals(warning.extras.getCharSequence(Notification.EXTRA_TITLE).toString())));
	}
}
