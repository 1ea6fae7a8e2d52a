/*
 * Shows one address of the selected job: its title, address, open and close times, a type label
 * coloured by lateness, and a list of consignments with piece counts and a total. It relies on
 * m_selectedJobList, m_selectedAddress and m_selectedJob being set in the parent class before
 * onResume, and it closes at once if any of them is null. Buttons and side-menu items drive the
 * on-route, arrived and collected or delivered actions, which report their outcome to the caller
 * through setResult. Barcode scans lead either to a bay popup or to the CheckScan screen. Photo
 * and piece-count results come back through onActivityResult.
 */
package pcl.courier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Extends CourierListActivity, whose shared selection fields and inherited helpers (takePhoto,
 * addButton, scanBarcode, decodeBase64) it uses throughout. It also handles clicks on its own
 * buttons.
 */
public class AddressViewDetailedActivity extends CourierListActivity implements View.OnClickListener {
	private ArrayList<HashMap<String, String>> m_list = null;
	private SimpleAdapter m_adapter = null;
	private ListView m_listView = null;
	/**
	 * True only until the first onResume finishes, so the address link opens in the browser once
	 * per activity instance, not on every return to the screen.
	 */
	private boolean mFirstLoad = true;
	private ImageButton btn1;
	private PopupWindow popup;
	Button btnClosePopup;
	Button btnCreatePopup;
	/**
	 * onKeyDown clears this and onKeyUp sets it back to true, for ENTER and for the listed scan
	 * codes.
	 */
	private boolean mbKeyDown = true;
	/**
	 * Hardware scan code checked in onKeyDown and onKeyUp, together with 87 and 88.
	 */
	private final int SCANKEY = 148;
	private final int SCANTIMEOUT = 1500;
	long mScanAccount = 0;
	private String encodedBarcodeContents;
	/**
	 * Pipe-separated fields of the decoded location barcode. BayPopupWindow shows field 1 and
	 * field 3, so at least four fields are needed.
	 */
	private String[] scandetail = null;
	/**
	 * Raw text of the latest scan, which onActivityBay passes to CheckScan as an extra.
	 */
	private String locationScanString = null;
	/**
	 * Lets the anonymous dialog listeners call setResult on the activity.
	 */
	private Activity activity = this;
	private Button buttonOnRoute = null;
	private Button buttonArrived = null;
	private Button buttonCollected = null;

	@Override
	protected void onResume() {
		super.onResume();
		// RESULT_NO is what the caller gets unless a later action sets another code.
		setResult(Config.RESULT_NO);
		// All three selections must be present, because the code below dereferences them without
		// any further checks.
		if ((m_selectedJobList == null) || (m_selectedAddress == null) || (m_selectedJob == null)) {
			finish();
			return;
		}
		m_list = new ArrayList<HashMap<String, String>>();
		buttonOnRoute = (Button) findViewById(R.id.OnRoute);
		buttonArrived = (Button) findViewById(R.id.Arrived);
		buttonCollected = (Button) findViewById(R.id.Collected);
		buttonCollected.setOnClickListener(this);
		buttonOnRoute.setOnClickListener(this);
		buttonArrived.setOnClickListener(this);
		Button buttonYes = (Button) findViewById(R.id.Yes);
		TextView typeTxt = (TextView) findViewById(R.id.addresstype);
		TextView titleTxt = (TextView) findViewById(R.id.title);
		TextView addressTxt = (TextView) findViewById(R.id.address);
		TextView telephoneTxt = (TextView) findViewById(R.id.telephone);
		TextView timeTxt = (TextView) findViewById(R.id.addressOpen);
		TextView closeTxt = (TextView) findViewById(R.id.addressClose);
		TextView requestTxt = (TextView) findViewById(R.id.request_txt);
		TextView closingTxt = (TextView) findViewById(R.id.close_txt);
		RelativeLayout llHeader = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		titleTxt.setText(m_selectedJob.getTitle(m_selectedAddress));
		int foreGroundColor = m_selectedJob.getForeground();
		int backGroundColor = m_selectedJob.getBackground();
		
		// A colour of zero counts as unset, so the layout's default colours stay in place.
		if (foreGroundColor != 0) {
			titleTxt.setTextColor(foreGroundColor);
		}
		// The same background colour also tints the header at alpha 20 out of 255, so the header
		// shows only a faint wash.
		if (backGroundColor != 0) {
			titleTxt.setBackgroundColor(backGroundColor);
			llHeader.setBackgroundColor(backGroundColor);
			llHeader.getBackground().setAlpha(20);
		}
		// Collected is locked only when the job forces an arrival step and this address has not
		// yet arrived. ArrivedatLocation or OnRouteToLocation unlock it later.
		if (!m_selectedJob.getforceArrived()) 
		{
			buttonCollected.setEnabled(true);
		}	
		else if (m_selectedAddress.getArrived()) 
		{
			buttonCollected.setEnabled(true);
		}	
		else 
		{
			buttonCollected.setEnabled(false);
		}

		m_selectedAddress.getArrived();
		// Marks the job as selected and makes sure it is in the selected job list. The lookup is
		// by consignment, so a job already in the list is not added twice, and the updated list is
		// stored back with setSelectedJobList.
		m_selectedJob.setSelected(1);
		boolean jobFound = (m_selectedJobList.findByConsignment(m_selectedJob.getConsignment()) != null);
		if (!jobFound) {
			m_selectedJobList.addJob(m_selectedJob);
			setSelectedJobList(m_selectedJobList);
		}
		if (m_selectedAddress == null) {
			finish();
		}
		// Delivery wording applies only while the job status is below STATUS_LAST_POD. At
		// STATUS_LAST_POD or above, even a delivery address shows the collection label and the
		// Collected text.
		if (m_selectedAddress.getIsDelivery() && (m_selectedJob.getCurStatusValue() < Config.STATUS_LAST_POD)) {
			typeTxt.setText(getString(R.string.deliveryAddress));
			if (typeTxt != null) {
				buttonCollected.setText("Delivered");
			}
			if (m_selectedAddress.getComplete()) {
				buttonCollected.setSelected(true);
			}
		} else {
			typeTxt.setText(getString(R.string.collectionAddress));
			buttonCollected.setText("Collected");
			if (m_selectedAddress.getComplete()) {
				buttonCollected.setSelected(true);
			}
		}
		addressTxt.setText(m_selectedAddress.getAddressInString(true, true, true, "\n\r"));
		m_selectedAddress.telephoneLink(telephoneTxt);
		timeTxt.setText(m_selectedAddress.getTime());
		closeTxt.setText(m_selectedAddress.getClose());
		// Empty open or close times hide their labels. INVISIBLE keeps the label's space, so the
		// rest of the layout does not shift.
		if (m_selectedAddress.getTime().equals("")) {
			requestTxt.setVisibility(View.INVISIBLE);
		}
		if (m_selectedAddress.getClose().equals("")) {
			closingTxt.setVisibility(View.INVISIBLE);
		}
		// getTimeLate picks the label colour: zero or less gives red, 1 to 9 gives yellow with
		// black text, and 10 or more gives dark grey. For example, a value of 5 shows yellow.
		long tLate = m_selectedJob.getTimeLate();
		if (tLate <= 0) {
			typeTxt.setBackgroundColor(getResources().getColor(R.color.red));
			typeTxt.setTextColor(Color.WHITE);
		} else if (tLate < 10) {
			typeTxt.setBackgroundColor(getResources().getColor(R.color.yellow));
			typeTxt.setTextColor(Color.BLACK);
		} else {
			typeTxt.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			typeTxt.setTextColor(Color.WHITE);
		}
		buttonYes.setOnClickListener(this);
		// SimpleAdapter binds each map's CONSIGNMENT and PIECES entries to the two text views in a
		// row. It reads m_list in place, and onUpdateList refills that list.
		String[] from = {
				"CONSIGNMENT", "PIECES"
		};
		int[] to = {
				R.id.consignmentD, R.id.piecesD
		};
		m_adapter = new SimpleAdapter(this, m_list, R.layout.address_job_id_row, from, to);
		setListAdapter(m_adapter);
		m_listView = getListView();
		m_listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		m_listView.requestFocus();
		m_listView.requestFocusFromTouch();
		m_listView.setSelection(0);
		onUpdateList();
		// A link starting with "http" opens in BrowserView only on the first resume, because
		// mFirstLoad is cleared at the end of this method.
		String addLin = m_selectedAddress.getLink();
		if (addLin.startsWith("http")) {
			if (mFirstLoad) {
				BrowserView.OpenUrl(this, addLin);
			}
		}
		super.onResume();
		mFirstLoad = false;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void mapToLocation() {
		// Uses the formatted postcode as the search query and names the Maps app's activity class
		// directly, so the intent goes to that app rather than to a chooser.
		Uri mapsUri = Uri.parse("http://maps.google.com?q=" + m_selectedAddress.getPostCode(true));
		final Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
		mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		startActivity(mapIntent);
	}

	public void navigateToLocation() {
		// The google.navigation scheme asks a navigation app to route to the formatted postcode.
		final Intent navIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + m_selectedAddress.getPostCode(true)));
		startActivity(navIntent);
	}

	private void OnRouteToLocation() {
		m_selectedAddress.setOnRoute(true);
		// RESULT_ONROUTE reports on route. On route cannot be sent again, and completion is unlocked.
		setResult(Config.RESULT_ONROUTE);
		Toast.makeText(getBaseContext(), getString(R.string.OnRouteSent), Toast.LENGTH_SHORT).show();
		buttonOnRoute.setEnabled(false);
		buttonCollected.setEnabled(true);
	}

	private void ArrivedatLocation() {
		m_selectedAddress.setArrived(true);
		// RESULT_ARRIVED reports arrival. Arrived cannot be sent again, and completion is unlocked.
		setResult(Config.RESULT_ARRIVED);
		Toast.makeText(getBaseContext(), getString(R.string.ArrivedSent), Toast.LENGTH_SHORT).show();
		buttonArrived.setEnabled(false);
		buttonCollected.setEnabled(true);
	}

	/**
	 * A delivery address before collection is refused. If this is the last outstanding delivery
	 * and items remain, a check-out dialog appears. Otherwise a condition dialog asks the user to
	 * confirm the total number of pieces.
	 */
	private void CollectedfromJob() {
		boolean isDelivery = m_selectedAddress.getIsDelivery();
		// A delivery address below status STATUS_COLLECTED cannot be completed. The toast appears
		// only below STATUS_ARRIVEDC, so statuses from STATUS_ARRIVEDC up to just under
		// STATUS_COLLECTED return without any message.
		if (isDelivery && (m_selectedJob.getCurStatusValue() < Config.STATUS_COLLECTED)) {
			if (m_selectedJob.getCurStatusValue() < Config.STATUS_ARRIVEDC) {
				Toast.makeText(getBaseContext(),
						getString(R.string.notcollected) + "\n" + getString(R.string.notdelivered),
						Toast.LENGTH_SHORT
						).show();
			}
		} else {
			int pieces = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			StatusList itemList = m_selectedJob.getItemList();
			// Applies only when this address is the job's single outstanding delivery and its item
			// list is not empty. For example, 2 items show a message that 2 item(s) are left, and
			// the method returns without completing the address.
			if ((m_selectedAddress.getIsDelivery()) && (m_selectedJob.outStandingDeliveries() == 1) && (itemList.size() > 0)) {
				builder.setMessage("There is " + String.valueOf(itemList.size())
						+ " item(s) left to check-out\nYou need to check these out before completing this address.")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Items need checking out")
						.setNegativeButton("Dismiss", null)
						.show();
				return;
			}

			// Sums pieces over every job in the selected list, not just m_selectedJob. Each getPcs
			// value must parse as an integer after trimming, or parseInt throws
			// NumberFormatException.
			for (Job aJob : m_selectedJobList.getJobs()) {
				pieces = pieces + Integer.parseInt(aJob.getPcs().trim());
			}
			// Both buttons go to dialogClickListenerCondition. For example, jobs of 2 and 4 pieces
			// make the message read "Please confirm :  6  pieces".
			builder.setMessage("Please confirm :  " + String.valueOf(pieces) + "  pieces \n are in good condition").setIcon(android.R.drawable.ic_dialog_alert).setTitle(
					"Consignment Condition").setPositiveButton("Yes", dialogClickListenerCondition).setNegativeButton("No", dialogClickListenerCondition).show();
		}
	}

	private void AddJobs() {
		launchEdit();
	}

	/**
	 * Used by the map warning dialog. Accepting stores consent with setGoogle(true), so later map
	 * requests skip the warning, and then opens the map. Declining changes nothing.
	 */
	DialogInterface.OnClickListener googleWarningClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					setGoogle(true);
					mapToLocation();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
	/**
	 * A positive answer runs ArrivedatLocation; a negative answer leaves the address as it is.
	 */
	DialogInterface.OnClickListener arrivedClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					ArrivedatLocation();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
	/**
	 * A positive answer runs CollectedfromJob, with all of its checks; a negative answer does
	 * nothing.
	 */
	DialogInterface.OnClickListener collectedClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					CollectedfromJob();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};
	DialogInterface.OnClickListener dialogClickListenerCondition = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes reports RESULT_ADDRESS_COMPLETE and closes. No opens the piece count
					// screen with request VIEW_NUMBERCOUNT, and its result is passed on in
					// onActivityResult.
					activity.setResult(Config.RESULT_ADDRESS_COMPLETE);
					finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					// The intent carries no data URI; NumberCount is chosen by its class.
					Intent i = new Intent(Intent.ACTION_VIEW, null);
					i.setClass(AddressViewDetailedActivity.this, NumberCount.class);
					startActivityForResult(i, Config.VIEW_NUMBERCOUNT);
					break;
			}
		}
	};
	/**
	 * A positive answer goes through AddJobs to launchEdit; a negative answer does nothing.
	 */
	DialogInterface.OnClickListener addJobsClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					AddJobs();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	@Override
	public boolean onCreateSideBarMenu() {
		// 16 is the side menu id and also the value of the photo request code
		// VIEW_ADDRESS_DOCUMENT_IMAGE, which onActivityResult matches.
		addButton(android.R.drawable.ic_menu_report_image, 16, R.string.DocumentImage);
		addButton(android.R.drawable.ic_menu_mapmode, R.id.Map_location, R.string.Map_location);
		addButton(android.R.drawable.ic_menu_directions, R.id.Map_nav, R.string.Map_nav);
		// Add Jobs appears only for delivery addresses, so R.id.AddJobs can be selected only
		// there.
		if (m_selectedAddress.getIsDelivery()) {
			addButton(android.R.drawable.ic_menu_add, R.id.AddJobs, R.string.addJobs);
		}
		addButton(android.R.drawable.ic_menu_search, R.id.menuScanpoint, R.string.menuScanpoint);
		addButton(android.R.drawable.ic_menu_compass, R.id.Waiting, R.string.Waiting);
		return super.onCreateSideBarMenu();
	}

	@Override
	public boolean onSideMenuItemSelected(int featureId) {
		// After any case runs, the selection is still passed to the superclass handler, whose
		// return value becomes this method's result.
		switch (featureId) {
			case 16:
				// The photo comes back in onActivityResult under the same request code.
				takePhoto(Config.VIEW_ADDRESS_DOCUMENT_IMAGE);
				break;
			case R.id.Map_location:
			if (!getGoogle()) {
				new AlertDialog.Builder(this)
						.setMessage(
								"Google Maps will consume mobile data and battery life.  Exceeding mobile data allowances will incur costs from your phone network provider.")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Warning")
						.setPositiveButton("I understand", googleWarningClickListener)
						.setNegativeButton("No thanks", googleWarningClickListener)
						.show();
			} else {
				mapToLocation();
			}
				break;
			case R.id.Map_nav:
			if (!getGoogle()) {
				new AlertDialog.Builder(this)
						.setMessage(
								"Google Maps will consume mobile data and battery life. Exceeding mobile data allowances will incur costs from your phone network provider.")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Warning")
						.setPositiveButton("I understand", new DialogInterface.OnClickListener() {
							// Navigation needs its own positive listener, because
							// googleWarningClickListener would open the map instead of starting
							// navigation.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setGoogle(true);
								navigateToLocation();
							}
						})
						.setNegativeButton("No thanks", googleWarningClickListener)
						.show();
			} else {
				navigateToLocation();
			}
				break;
			case R.id.OnRoute:
				OnRouteToLocation();
				break;
			case R.id.Waiting:
				GetWait();
				break;
			case R.id.AddJobs:
				AddJobs();
				break;
			case R.id.Arrived:
				ArrivedatLocation();
				break;
			case R.id.menuScanpoint:
				scanInstruction();
				break;
		}
		return super.onSideMenuItemSelected(featureId);
	}

	@Override
	public void onBarcodeScanned(String locationScanString, String scanType) {
		final String checkValidstring = locationScanString;
		// location barcodes carry base64-encoded, pipe-separated details
		final Pattern regex = Pattern.compile("^(?:[a-zA-Z0-9]{1}E[esdf]{1}B\\d{1}[Te]{1}\\d{1}[crtujW]{1})");
		// A scan counts as a location scan only when it is longer than 8 characters and its start
		// matches the pattern. For example, any 6-character scan goes straight to CheckScan.
		int scanLen = checkValidstring.length();
		boolean isLocScan = (scanLen > 8) && regex.matcher(checkValidstring).find();
		// Stored before the branch so that onActivityBay can pass the raw scan on either path.
		this.locationScanString = locationScanString;
		if (isLocScan) {
			// The decoded text stays in encodedBarcodeContents until onActivityBay sends it and
			// clears it.
			encodedBarcodeContents = decodeBase64(locationScanString);
			scandetail = encodedBarcodeContents.split("\\|");
			BayPopupWindow();
		} else {
			onActivityBay();
		}

	}

	private void GetWait() {
		setResult(6);
		finish();
		openOptionsMenu();
	}

	/**
	 * Opens NumberCount with request code 0, whereas the condition dialog's No answer uses
	 * VIEW_NUMBERCOUNT.
	 */
	public void PiecesCount() {
		Intent i = new Intent(Intent.ACTION_VIEW, null);
		i.setClass(this, NumberCount.class);
		startActivityForResult(i, 0);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The layout must be set here because onResume looks up its views by id.
		setContentView(R.layout.address_view_detailed);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only when the camera returns a photo that encodes does a status record with value
		// STATUS_DOCUMENT_IMAGE get queued, holding the photo and the unformatted postcode.
		if ((requestCode == Config.VIEW_ADDRESS_DOCUMENT_IMAGE) && resultCode == RESULT_OK && encodePhoto()) {
			JobStatus tempJobStatus = new JobStatus();
			tempJobStatus.addJob(m_selectedJob);
			tempJobStatus.setStatus(Config.STATUS_DOCUMENT_IMAGE);
			tempJobStatus.setPhoto(m_photoEncoded);
			tempJobStatus.setPostCode(m_selectedAddress.getPostCode(false));
			addToSavedStatusList(tempJobStatus);
			DelayedAlert.display(this, false, "Document image stored");
		}
		// NumberCount's result code is passed on to this screen's caller, and this screen then
		// closes.
		if (requestCode == Config.VIEW_NUMBERCOUNT) {
			if (resultCode == Config.RESULT_NO) {
				setResult(Config.RESULT_NO);
			} else {
				setResult(resultCode);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ENTER and events with an unknown key code are consumed and never reach the superclass.
		// For unknown key codes, only scan codes SCANKEY, 87 and 88 clear mbKeyDown, but every
		// such event is still consumed.
		switch (keyCode) {
			case KeyEvent.KEYCODE_UNKNOWN:

				int scanCode = event.getScanCode();
				if (scanCode == SCANKEY || (scanCode == 87) || (scanCode == 88)) {
					try {
						if (mbKeyDown) {
							mbKeyDown = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			case KeyEvent.KEYCODE_ENTER:
				try {
					if (mbKeyDown) {
						mbKeyDown = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Mirrors onKeyDown: the same keys set mbKeyDown back to true and are consumed. Other keys
		// fall through the empty default to the superclass.
		switch (keyCode) {

			case KeyEvent.KEYCODE_UNKNOWN:

				int scanCode = event.getScanCode();
				if (scanCode == SCANKEY || (scanCode == 87) || (scanCode == 88)) {
					try {
						mbKeyDown = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			case KeyEvent.KEYCODE_ENTER:
				try {
					mbKeyDown = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			default:
		}
		return super.onKeyUp(keyCode, event);

	}

	/**
	 * Shows the instruction popup with three choices: scan runs scanBarcode, skip goes straight to
	 * CheckScan, and close only dismisses. The popup is kept in the popup field so each listener
	 * can dismiss it.
	 */
	private void scanInstruction() {
		LayoutInflater layoutInflater
				= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.instruction, (ViewGroup) findViewById(R.id.popbay));
		popup = positionPopUp(popupView);
		Button scan_btn = (Button) popupView.findViewById(R.id.scan_btn);
		scan_btn.setOnClickListener(scan_listener);
		Button skip_btn = (Button) popupView.findViewById(R.id.skip_btn);
		skip_btn.setOnClickListener(skip_listener);
		Button close_btn = (Button) popupView.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(close_listener);
	}
	private View.OnClickListener skip_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
			onActivityBay();
		}
	};
	private View.OnClickListener scan_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
			scanBarcode();
		}
	};
	private View.OnClickListener close_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();

		}
	};

	/**
	 * Sizes the popup to 90% of the display width and 80% of its height, then centres it. For
	 * example, a 720x1280 display gives 648x1024. The last constructor argument makes the popup
	 * focusable.
	 */
	private PopupWindow positionPopUp(View popupView) {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		size.x = display.getWidth();
		size.y = display.getHeight();
		int width = (int) (size.x * 0.90);
		int height = (int) (size.y * 0.80);
		PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		return popupWindow;
	}

	/**
	 * Needs at least four pipe fields. With three or fewer, it skips the popup and opens CheckScan
	 * directly. Otherwise it shows field 1 as the location and field 3 as the instruction, and its
	 * button dismisses the popup and continues to CheckScan.
	 */
	private void BayPopupWindow() {
		scandetail = encodedBarcodeContents.split("\\|");
		if (scandetail.length <= 3) {
			onActivityBay();
			return;
		}
		// An exception while inflating or filling the popup is printed and not rethrown, so this
		// path then opens no CheckScan screen.
		try {
			LayoutInflater layoutInflater
					= (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.baypopup, (ViewGroup) findViewById(R.id.popbay));

			popup = positionPopUp(popupView);

			btnClosePopup = (Button) popupView.findViewById(R.id.scan_btn);
			btnClosePopup.setOnClickListener(click_listener);
			TextView locatonTxt = (TextView) popupView.findViewById(R.id.locationtxt);
			locatonTxt.setText(scandetail[1]);
			TextView instructTxt = (TextView) popupView.findViewById(R.id.messagetxt);
			instructTxt.setText(scandetail[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
			onActivityBay();

		}
	};

	/**
	 * Starts CheckScan with request code 8, carrying the raw scan and, when present, the decoded
	 * contents. The decoded contents are cleared after sending, so a later scan that is not a
	 * location scan cannot carry them again.
	 */
	public void onActivityBay() {
		Intent i = new Intent(Intent.ACTION_VIEW, null);
		i.setClass(this, CheckScan.class);
		i.putExtra("locationScanString", locationScanString);
		if (encodedBarcodeContents != null) {
			i.putExtra("encodedBarcodeContents", encodedBarcodeContents);
			encodedBarcodeContents = null;
		}

		startActivityForResult(i, 8);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops the references to the selected address and the list view when the activity is
		// destroyed.
		m_selectedAddress = null;
		m_listView = null;
	}

	private void launchEdit() {
		// Opens AddressViewEdit with request VIEW_EDIT only when both a job list and a job are
		// selected.
		if ((m_selectedJobList == null) || (m_selectedJob == null)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, null);
		i.setClass(this, AddressViewEdit.class);
		startActivityForResult(i, Config.VIEW_EDIT);
	}

	public void onClick(View v) {
		// Each id is tested in turn with separate if statements; Yes only opens the options menu.
		if (v.getId() == R.id.Yes) {
			openOptionsMenu();
		}
		if (v.getId() == R.id.Arrived) {
			// A delivery address cannot be marked arrived or on route until the job status reaches
			// STATUS_COLLECTED. Otherwise result 3 is set first, but the helper then sets its own code
			// (RESULT_ARRIVED here, RESULT_ONROUTE for on route), and the last setResult wins.
			if ((m_selectedAddress.getIsDelivery() && (m_selectedJob.getCurStatusValue() < Config.STATUS_COLLECTED))) {
				alertDialog(this, "Unable to mark address as arrived", "Please mark the collection as complete first");
				return;
			} else {
				setResult(3);
				m_selectedAddress.getArrived();
				ArrivedatLocation();
				finish();
			}
		}
		if (v.getId() == R.id.OnRoute) {
			// Uses the same delivery check as Arrived, with its own dialog wording for on route.
			if ((m_selectedAddress.getIsDelivery() && (m_selectedJob.getCurStatusValue() < Config.STATUS_COLLECTED))) {
				alertDialog(this, "Unable to mark address as on route", "Please mark the collection as complete first");
				return;
			} else {
				setResult(3);
				m_selectedAddress.getOnRoute();
				OnRouteToLocation();
				finish();
			}
		}
		// Goes through CollectedfromJob, which may show a dialog instead of finishing the screen.
		if (v.getId() == R.id.Collected) {
			CollectedfromJob();
		}
	}

	/**
	 * Returns true only for a delivery address whose job has exactly one delivery address. A job
	 * with two delivery addresses returns false, and a collection address returns false without
	 * counting.
	 */
	public boolean showMultipleJobs() {
		if (!m_selectedAddress.getIsDelivery()) {
			return false;
		}
		Iterator iterator = m_selectedJob.getAddresses().iterator();
		int nAddresses = 0;
		while (iterator.hasNext()) {
			Address address = (Address) iterator.next();
			if (address.getIsDelivery()) {
				nAddresses++;
			}
		}
		return (nAddresses == 1);
	}

	/**
	 * Rebuilds m_list from scratch. A collection address lists only the selected job; any other
	 * address lists every job in the selected list; a total row is then added. For example, jobs
	 * of 3 and 5 pieces give "3 pcs", "5 pcs" and "Total = 8 pcs". Nothing changes when the
	 * selected job list is empty.
	 */
	public void onUpdateList() {
		if (!m_selectedJobList.getJobs().isEmpty()) {
			int totals = 0;
			m_list.clear();
			if (m_selectedAddress.getIsCollection()) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("CONSIGNMENT", m_selectedJob.getConsignment());
				map.put("PIECES", m_selectedJob.getPcs() + " pcs");
				totals = totals + Integer.parseInt(m_selectedJob.getPcs().trim());
				m_list.add(map);
			} else {
				HashMap<String, String> map;
				for (Job aJob : m_selectedJobList.getJobs()) {
					map = new HashMap<String, String>();
					map.put("CONSIGNMENT", aJob.getConsignment());
					map.put("PIECES", aJob.getPcs() + " pcs");
					totals = totals + Integer.parseInt(aJob.getPcs().trim());
					m_list.add(map);
				}
			}
			// The total row has an empty consignment, so only its PIECES column shows text.
			HashMap<String, String> final_map = new HashMap<String, String>();
			final_map.put("CONSIGNMENT", "");
			final_map.put("PIECES", "Total = " + String.valueOf(totals) + " pcs");
			m_list.add(final_map);
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onHandleJobsUpdated() {
		super.onHandleJobsUpdated();
		// The rebuild is posted with runOnUiThread because the adapter's data and
		// notifyDataSetChanged must be changed on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				onUpdateList();
			}
		});
	}
}
