/*
 * Tests barcode scanning from the main menu and the camera photo stored from a job's messages
 * screen. install fakes an installed scanner package so the barcode menu can hand off to it. scan
 * clicks the menu and returns the activity request it started, and alert turns the latest dialog
 * into "title: message". Scanner results go back to the main screen with receiveResult, and the
 * test server's records show what was sent. photo drives the messages screen's camera request with
 * a rotated JPEG, then decodes the Base64 photo in the result so its size can be checked.
 */
package pcl.courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanPhotoTest extends AppHost {
	/**
	 * Adds a package with this name to the shadow package manager, as though that scanner app were
	 * installed on the device.
	 */
	private void install(String scanner) {
		PackageInfo info = new PackageInfo();
		info.packageName = scanner;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Returns the next activity started for result. When no scanner is installed the caller
	 * ignores it, because the app shows an alert instead.
	 */
	private IntentForResult scan() {
		main.findViewById(R.id.menuBarcode).performClick();
		idle();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/**
	 * Joins title and message so that a whole dialog can be checked with one string comparison.
	 */
	private CharSequence alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	@Test
	public void navexBagScanReachesTheServer() {
		logIn();
		install("com.google.zxing.client.android");
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		// Each sound reports a 100 ms duration and no preparation delay, so it finishes well
		// inside the one second the looper is advanced below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		// Records the shadow of every media player the app creates, which lets the test count
		// sounds and read their state.
		ShadowMediaPlayer.setCreateListener((player, sound) -> sounds.add(sound));
		IntentForResult scan = scan();
		assertEquals(8, scan.requestCode);
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		// The assertions below expect "test" from this result to become the host
		// test.dispatch.example, and the last segment to become the bag id BAG42.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "NAVBAG://test/BAG42"));
		waitFor("the bag scan", () -> !server.bagScans().isEmpty());
		Map<String, String> bag = server.bagScans().get(0);
		assertEquals("test.dispatch.example", bag.get("host"));
		assertEquals("BAG42", bag.get("bag"));
		assertEquals(server.sessionOf(DRIVER), bag.get("s"));
		// Runs one second of main-looper time, which is longer than the 100 ms sound, so the
		// player can reach END.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, sounds.size());
		assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
	}

	@Test
	public void withoutAScannerAppTheDriverIsToldOrTypesTheCode() {
		logIn();
		// No scanner package has been installed yet, so the menu must show the alert checked next.
		scan();
		assertEquals("Barcode Scanner App Required: You must install the Coda Commerce Barcode Scanner (or ZXing Scanner App) from the Google Play store.", alert().toString());

		install("com.synovio.barcode");
		// With activity checking on, starting an activity whose intent resolves to nothing fails,
		// so the request that follows must reach an activity that can be resolved.
		shadowOf(app).checkActivities(true);
		IntentForResult request = scan();
		assertEquals(8, request.requestCode);
		// Starts BarcodeScan from the request intent, as the system would, so that the driver can
		// type the code by hand.
		BarcodeScan typed = Robolectric.buildActivity(BarcodeScan.class, request.intent).setup().get();
		EditText field = typed.findViewById(R.id.barcode_input);
		field.setText("ABC123456");
		// A key-up after the text is set makes the screen finish with the typed code, which
		// waitFor confirms through isFinishing.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_6));
		waitFor("the typed code", typed::isFinishing);
		// Forwards the typed-entry screen's result code and intent to the main screen, in place of
		// a scanner reply.
		shadowOf(main).receiveResult(request.intent, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
		idle();
		// No job has the code ABC123456, so the lookup ends in the "Job not found" alert.
		assertEquals("Navigator: Job not found: ABC123456", alert().toString());
	}

	@Test
	public void cameraPhotoIsStoredUprightAsBase64Jpeg() throws Exception {
		// The shadow reports 800x600, but the EXIF orientation says to rotate 90 degrees, so the
		// stored photo is 600 wide by 800 high.
		Bitmap upright = photo(800, 600);
		assertEquals(600, upright.getWidth());
		assertEquals(800, upright.getHeight());
	}

	@Test
	public void largeCameraPhotoIsScaledToItsLongerSide() throws Exception {
		// 2000x1500 rotated becomes 1500x2000. Scaling the longer side to 1024 applies a factor of
		// 0.512, which makes the width 1500 × 0.512 = 768.
		Bitmap upright = photo(2000, 1500);
		assertEquals(768, upright.getWidth());
		assertEquals(1024, upright.getHeight());
	}

	/** Takes a photo of that size, turned by the camera, from a job's messages; returns the photo stored. */
	private Bitmap photo(int width, int height) throws Exception {
		logIn();
		// Opens the first job in the list, which leads to the detail screen and then its messages
		// screen.
		main.getListView().performItemClick(null, 0, 0);
		JobViewDetailedActivity detail = open(JobViewDetailedActivity.class).get();
		detail.findViewById(R.id.menuMessages).performClick();
		MessageViewActivity messages = open(MessageViewActivity.class).get();
		messages.findViewById(R.id.takepicture).performClick();
		IntentForResult camera = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(12, camera.requestCode);

		// Writes a real 16x8 JPEG and sets its EXIF orientation to rotate 90, so that the app
		// reads the rotation from the file's bytes.
		File file = File.createTempFile("camera", ".jpg");
		ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		byte[] taken = Files.readAllBytes(file.toPath());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(taken));
		// Makes the shadow bitmap factory report this width and height for the uri instead of the
		// file's 16x8, which tests the scaling without a large file.
		ShadowBitmapFactory.provideWidthAndHeightHints(output, width, height);
		shadowOf(messages).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		assertEquals("Photo stored", ShadowToast.getTextOfLatestToast());
		// The messages screen finishes with result code 13, and its intent carries the photo
		// Base64-encoded under "PHOTO".
		assertEquals(13, shadowOf(messages).getResultCode());
		byte[] photo = Base64.decode(shadowOf(messages).getResultIntent().getStringExtra("PHOTO"), Base64.DEFAULT);
		// The first two bytes FF D8 are the JPEG start-of-image marker, which proves the stored
		// photo was encoded as JPEG.
		assertEquals(0xFFD8, ((photo[0] & 0xFF) << 8) | (photo[1] & 0xFF));
		return BitmapFactory.decodeByteArray(photo, 0, photo.length);
	}
}
