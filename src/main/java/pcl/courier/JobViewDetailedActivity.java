/*
 * Shows one courier job's detail screen (header fields, notes, a list of its addresses) and
 * records the driver's status changes for it. Acknowledge, reject and start buttons build a
 * JobStatus and commit it straight away, while an address result comes back through
 * onActivityResult, which can chain POD details, signature, photo and wait screens before a status
 * is saved and sent. The activity shares the inherited m_selectedJob, m_selectedAddress and
 * m_position with those steps and mirrors the selected address and position into the MyApp
 * singleton. onResume must build m_list and m_adapter before updateDetailedView refills them, and
 * that refresh runs through m_handler only while the screen is visible.
 */
package pcl.courier;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class JobViewDetailedActivity extends CourierListActivity
{
	/**
	 * A job colour value equal to NONE (0) is treated as unset, so updateDetailedView leaves the
	 * title and header colours alone.
	 */
	private static final int 	NONE           = 0;
	private static final String	RESULT         = "RESULT";
	private static final String	ADDRESS        = "ADDRESS";
	private static final String	CONTACT        = "CONTACT";
	private static final String POSTCODE = "POSTCODE";
	private static final String ADDRESSTYPE = "ADDRESSTYPE";
	/**
	 * When false, the next refresh with notes longer than 50 characters opens the notes popup once
	 * and sets this back to true.
	 */
	private boolean m_seenNotes = true;
	Button btnClosePopup;
	private PopupWindow popup;
	/**
	 * Receives the selected address and list position so other screens can read them.
	 */
	MyApp myApp = MyApp.getInstance();
	
	/**
	 * Rebuilds the list and adapter on every resume with an empty list, which updateDetailedView
	 * fills later, then wires the three status buttons.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		m_list = new ArrayList<Address>();
		this.m_adapter = new AddressListAdapter(this, R.layout.address_row, m_list);
		setListAdapter(this.m_adapter);
		m_listView = getListView();
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_listView.requestFocus();
		m_listView.requestFocusFromTouch();
		// Restores the row the driver last opened, as stored by launchDetailedViewIndex.
		m_listView.setSelection(m_position);
		// Captured once per resume, so all three click handlers compare against this value even
		// after a click has changed the job's status.
		final float status = m_selectedJob.getCurStatusValue();
		final Button start = (Button) findViewById(R.id.start);
		final Button ackno = (Button) findViewById(R.id.ackno);
		final Button reject = (Button) findViewById(R.id.reject);
		
		// Before acknowledgement the driver may acknowledge or reject, and start stays hidden; the
		// block further down sets start's final state.
		if (status < Config.STATUS_ACKNOWLEDGED)
		{
			ackno.setVisibility(View.VISIBLE);
			reject.setVisibility(View.VISIBLE);
			start.setVisibility(View.GONE);
		}
		else
		{
			ackno.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
			start.setVisibility(View.VISIBLE);
		}
		// Reject asks for confirmation first; on Yes it disables both buttons so the status cannot
		// be sent twice, commits STATUS_REJECTED, updates the local status and refreshes.
		reject.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setMessage("Are you sure you want to reject this job?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						reject.setEnabled(false);
						ackno.setEnabled(false);
						final JobStatus jobStatus = new JobStatus();
						jobStatus.setTime(getTimeString());
						jobStatus.setPodDate(getDateString());
						jobStatus.addJob(m_selectedJob);
						jobStatus.setStatus(Config.STATUS_REJECTED);
						Toast.makeText(
										getBaseContext(),
										m_selectedJob.getConsignment() + " "
														+ getString(R.string.reject),
										Toast.LENGTH_SHORT).show();
						commitStatus(jobStatus);
						
						m_selectedJob.setCurStatus(Config.STATUS_REJECTED);
						updateDetailedView();
					}
				});
				
				builder.setNegativeButton("No", null);
				builder.show();
			}
		});
		
		// Acknowledge has no confirmation: it swaps straight to the start button, commits
		// STATUS_ACKNOWLEDGED and refreshes.
		ackno.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				start.setVisibility(View.VISIBLE);
				ackno.setVisibility(View.GONE);
				reject.setVisibility(View.GONE);
				final JobStatus jobStatus = new JobStatus();
				jobStatus.setTime(getTimeString());
				jobStatus.setPodDate(getDateString());
				jobStatus.addJob(m_selectedJob);
				jobStatus.setStatus(Config.STATUS_ACKNOWLEDGED);
				Toast.makeText(getBaseContext(),
								m_selectedJob.getConsignment() + " "
												+ getString(R.string.acknowledged),
								Toast.LENGTH_SHORT).show();
				commitStatus(jobStatus);
				m_selectedJob.setCurStatus(Config.STATUS_ACKNOWLEDGED);
				updateDetailedView();
			}
		});
		// This sets the start button's final visibility and overrides the choice made above. It is
		// shown only for STATUS_ACKNOWLEDGED <= status < STATUS_ON_ROUTE_COL.
		if (status < Config.STATUS_ON_ROUTE_COL && status >= Config.STATUS_ACKNOWLEDGED)
		{
			start.setVisibility(View.VISIBLE);
		}
		else
		{
			start.setVisibility(View.GONE);
		}
		// Start hides itself first so a second tap cannot send another on-route status.
		start.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				start.setVisibility(View.GONE);
				final JobStatus jobStatus = new JobStatus();
				final List<JobStatus> statusList = new ArrayList<JobStatus>();
				jobStatus.setTime(getTimeString());
				jobStatus.setPodDate(getDateString());
				jobStatus.addJob(m_selectedJob);
				// Sends STATUS_ON_ROUTE_DEL when the captured status is above STATUS_ON_ROUTE_COL
				// and STATUS_ON_ROUTE_COL otherwise, while the job's local status is set to
				// STATUS_ON_ROUTE_COL in both cases.
				if (status > Config.STATUS_ON_ROUTE_COL)
				{
					jobStatus.setStatus(Config.STATUS_ON_ROUTE_DEL);
				}
				else
				{
					jobStatus.setStatus(Config.STATUS_ON_ROUTE_COL);
				}
				Toast.makeText(
								getBaseContext(),
								m_selectedJob.getConsignment() + " "
												+ getString(R.string.menuStart),
								Toast.LENGTH_SHORT).show();
				commitStatus(jobStatus);
				m_selectedJob.setCurStatus(Config.STATUS_ON_ROUTE_COL);
				updateDetailedView();
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause(); // Always call the superclass method first
	}
	
	/**
	 * Inflates the notes layout into a focusable popup centred on the window, wires its close
	 * button and fills it with the job's notes; any failure is printed and the popup is not shown.
	 */
	private void initiatePopupWindow()
	{
		try
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.notes, (ViewGroup) findViewById(R.id.popup_element));
			
			final android.graphics.Point size = new android.graphics.Point();
			size.x = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			size.y = getWindow().getWindowManager().getDefaultDisplay().getHeight();
			int popupWidth = 0;
			int popupHeight = 0;
			try
			{
				// For example, a 1080 by 1920 display gives an 864 by 1344 popup, that is 80% of
				// the width and 70% of the height.
				popupWidth = (int) (size.x * 0.8);
				popupHeight = (int) (size.y * 0.7);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}
			// Creating the PopupWindow
			popup = new PopupWindow(layout, popupWidth, popupHeight, true);
			// Passing true to the constructor makes the popup focusable, so it takes input until
			// dismissed.
			popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			// Getting a reference to Close button, and close the popup when
			// clicked.
			btnClosePopup = (Button) layout.findViewById(R.id.scan_btn);
			// The close listener dismisses this popup field, so it only works after this method
			// has assigned it.
			btnClosePopup.setOnClickListener(cancel_button_click_listener);
			
			final String notesStr = m_selectedJob.getNotes();
			
			// show the notes text view and set it
			final TextView notesTextView = (TextView) layout.findViewById(R.id.textview_notes);
			if (notesTextView != null)
			{
				notesTextView.setText(notesStr);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_view_detailed);
		
		// Tapping the shortened notes opens the full text in the popup.
		final TextView notes_txt = (TextView) findViewById(R.id.notes);
		notes_txt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				initiatePopupWindow();
			};
		});
		String notesStr = m_selectedJob.getNotes();
		final View notes_txt_hdr = findViewById(R.id.notes_txt);
		// getNotes must not return null here. The header shows for notes over 20 characters, but
		// updateDetailedView decides again with a 50-character limit.
		if (notesStr.length() > 20)
		{
			notes_txt_hdr.setVisibility(View.VISIBLE);
		}
		else
		{
			notes_txt_hdr.setVisibility(View.GONE);
		}
		// Opens an address passed in the launching intent, if there is one.
		launchAddress();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_listView = null;
	}
	
	/**
	 * Reads the "Address" extra and opens it. Any exception, such as from an intent with no
	 * extras, is swallowed, so the screen then just shows the job.
	 */
	private void launchAddress()
	{
		try
		{
			Address address = (Address) this.getIntent().getExtras().get("Address");
			if (address != null)
				launchDetailedView(address);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * Stores the position, looks up that address on the selected job, records both in MyApp and
	 * opens it. An index that is out of range throws and is printed, but m_position has already
	 * changed by then.
	 */
	public void launchDetailedViewIndex(int position)
	{
		try
		{
			m_position = position;
			
			List<Address> addresses = m_selectedJob.getAddresses();
			if (addresses != null)
			{
				m_selectedAddress = addresses.get(m_position);
				if (m_selectedAddress != null)
				{
					myApp.setSelectedPosition(m_position);
					launchDetailedView(m_selectedAddress);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the address in MyApp and in the inherited field before launchAddressView, which relies
	 * on them being set.
	 */
	public void launchDetailedView(Address address)
	{
		try
		{
			myApp.setSelectedAddress(address);
			m_selectedAddress = address;
			launchAddressView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		launchDetailedViewIndex(position);
	}
	
	// OnClickListener for the Cancel Button of the popup window
	private OnClickListener cancel_button_click_listener = new OnClickListener()
														{
															public void onClick(View v)
															{
																popup.dismiss();
															}
														};
	
	/**
	 * Reuses a recycled row view when there is one, inflates address_row otherwise, and lets each
	 * Address draw itself into the row.
	 */
	class AddressListAdapter extends ArrayAdapter<Address>
	{
		public AddressListAdapter(Context context, int textViewResourceId, ArrayList<Address> items)
		{
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			if (convertView == null)
			{
				LayoutInflater vi = LayoutInflater.from(getContext());
				view = vi.inflate(R.layout.address_row, parent, false);
			}
			else
			{
				view = convertView;
			}
			Address address = getItem(position);
			if (address != null)
			{
				address.render(getContext(), view);
			}
			return view;
		}
	}
	
	private AddressListAdapter	m_adapter	= null;
	private ArrayList<Address>	m_list		= null;
	private ListView			m_listView	= null;
	
	/**
	 * Adds without notifying the adapter; updateDetailedView notifies once after adding every
	 * address.
	 */
	private void addAddressRow(Address address)
	{
		this.m_list.add(address);
	}
	
	/**
	 * Refreshes every header field, the notes and the address list through m_handler. The refresh
	 * is dropped when m_isVisible is false, and any exception is printed, leaving the view partly
	 * updated.
	 */
	private void updateDetailedView()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				if (!m_isVisible)
					return;
				try
				{
					final TextView title = (TextView) findViewById(R.id.title);
					final TextView delivery_time = (TextView) findViewById(R.id.deliverytime);
					final TextView pickup_time = (TextView) findViewById(R.id.pickuptime);
					final TextView pieces = (TextView) findViewById(R.id.pieces);
					final TextView weight = (TextView) findViewById(R.id.weight);
					final TextView accountno = (TextView) findViewById(R.id.account);
					final TextView status = (TextView) findViewById(R.id.status);
					final TextView notes = (TextView) findViewById(R.id.notes);
					final TextView bookedby = (TextView) findViewById(R.id.bookedby);
					final TextView warehouse = (TextView) findViewById(R.id.warehouse);
					final RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
					
					// Looked up after the views so a missing job leaves the screen untouched.
					if (m_selectedJob == null)
						return;
					
					Address addr = m_selectedJob.currentAddress();
					title.setText(m_selectedJob.getTitle(addr));
					accountno.setText(m_selectedJob.getAccount());
					delivery_time.setText(m_selectedJob.getDeliveryTime());
					pickup_time.setText(m_selectedJob.getPickupTime());
					pieces.setText(m_selectedJob.getPcs());
					weight.setText(m_selectedJob.getWeight());
					bookedby.setText(m_selectedJob.getBookedBy());
					String notesStr = m_selectedJob.getNotes();
					// Only ever made visible here, never hidden again.
					if (m_selectedJob.getwarehouse() == true)
						warehouse.setVisibility(View.VISIBLE);
					int nForegroundColor = m_selectedJob.getForeground();
					int nBackgroundColor = m_selectedJob.getBackground();
					
					if (nForegroundColor != NONE)
					{
						title.setTextColor(nForegroundColor);
					}
					if (nBackgroundColor != NONE)
					{
						title.setBackgroundColor(nBackgroundColor);
						headerLayout.setBackgroundColor(nBackgroundColor);
						// An alpha of 20 out of 255 gives the header a faint tint of the job's
						// background colour.
						headerLayout.getBackground().setAlpha(20);
					}
					// Colour bands: 0 or less is red with white text, 1 to 9 is yellow with black
					// text, 10 or more is dark grey; for example 5 gives yellow.
					long timeLate = m_selectedJob.getTimeLate();
					if (timeLate <= 0)
					{
						accountno.setBackgroundColor(getResources().getColor(R.color.red));
						accountno.setTextColor(Color.WHITE);
					}
					else if (timeLate < 10)
					{
						accountno.setBackgroundColor(getResources()
										.getColor(R.color.yellow));
						accountno.setTextColor(Color.BLACK);
					}
					else
					{
						accountno.setBackgroundColor(getResources().getColor(
										R.color.darkGrey));
						accountno.setTextColor(Color.WHITE);
					}
					try
					{
						// Collapses a newline followed by two or more whitespace characters into
						// one newline, for example "a\n   b" becomes "a\nb"; since \s matches
						// newlines too, "\n\n\n" becomes "\n".
						notesStr = notesStr.replaceAll("\\n\\s{2,}", "\n");
					}
					catch (Exception e)
					{}
					final View notes_txt = findViewById(R.id.notes_txt);
					
					// Long notes are cut to their first 50 characters plus "...", so 80 characters
					// of notes show as 53.
					if (notesStr.length() > 50)
					{
						notes_txt.setVisibility(View.VISIBLE);
						notes.setText(notesStr.substring(0, 50) + "...");
						if (m_seenNotes == false)
						{
							m_seenNotes = true;
							initiatePopupWindow();
						}
					}
					
					else
					{
						notes.setText(notesStr);
						notes_txt.setVisibility(View.GONE);
					}
					
					// show the notes text view and set it
					
					final TextView notesTextView = (TextView) findViewById(R.id.textview_notes);
					// textview_notes belongs to the popup layout and may not be in this screen's
					// view tree, hence the null check.
					if (notesTextView != null)
					{
						notesTextView.setText(notesStr);
					}
					
					// The status text keeps its old value when the latest status list has no entry
					// for the job's current status.
					JobStatus statusObj = m_latestStatusList.getStatusById(m_selectedJob
									.getCurStatusValue());
					if (statusObj != null)
						status.setText(statusObj.getDescription());
					
					List<Address> addresses = m_selectedJob.getAddresses();
					
					// The list is cleared and refilled on each refresh so it follows the job's
					// current addresses.
					m_list.clear();
					
					if (addresses != null)
					{
						for (Address address : addresses)
						{
							addAddressRow(address);
						}
					}
					m_adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Maps a result code to the status sent for the selected address. 0 means there is no status,
	 * and callers then send nothing. For a delivery with result RESULT_ADDRESS_COMPLETE, no preset new
	 * status and 2 outstanding deliveries this returns STATUS_POD; with 1 outstanding it returns
	 * STATUS_LAST_POD.
	 */
	private float statusFromResultCode(int resultCode)
	{
		float newStatus = m_selectedJob.getNewStatus();
		// Any address that is not a collection takes the delivery branch.
		if (m_selectedAddress.getIsCollection())
		{
			if (resultCode == Config.RESULT_ADDRESS_COMPLETE)
			{
				if (newStatus != 0)
				{
					return newStatus;
				}
				else
				{
					return Config.STATUS_COLLECTED;
				}
			}
			else if (resultCode == Config.RESULT_ARRIVED)
			{
				return Config.STATUS_ARRIVEDC;
			}
			else if (resultCode == Config.RESULT_ONROUTE)
			{
				return Config.STATUS_ON_ROUTE_COL;
			}
		}
		else
		{
			if (resultCode == Config.RESULT_ADDRESS_COMPLETE)
			{
				if (newStatus != 0)
				{
					return newStatus;
				}
				else if (m_selectedJob.outStandingDeliveries() > 1)
				{
					return Config.STATUS_POD;
				}
				else
					return Config.STATUS_LAST_POD;
			}
			else if (resultCode == Config.RESULT_ARRIVED)
			{
				return Config.STATUS_ARRIVEDD;
			}
			else if (resultCode == Config.RESULT_ONROUTE)
			{
				return Config.STATUS_ON_ROUTE_DEL;
			}
		}
		// Result codes not listed above map to 0, meaning no status.
		return 0;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try
		{
			// Time, date, postcode, this job and the stored photo are filled in before the request
			// code is checked. A null m_selectedAddress throws here, and the error dialog below
			// shows it.
			JobStatus status = new JobStatus();
			status.setTime(getTimeString());
			status.setPodDate(getDateString());
			status.setPostCode(m_selectedAddress.getPostCode(false));
			status.addJob(m_selectedJob);
			status.setPhoto(m_photoEncoded);
			if ((requestCode == Config.VIEW_ADDRESS))
			{
				// Deliveries and signature-required addresses send nothing on RESULT_ADDRESS_COMPLETE.
				// They go through POD details (VIEW_POD_DETAILS), then signature (VIEW_POD_SIGNATURE)
				// or photo (VIEW_POD_PHOTO), and the status is sent when that last screen returns.
				if ((resultCode == Config.RESULT_ADDRESS_COMPLETE) && (m_selectedAddress.getIsDelivery() || m_selectedAddress
								.getIsSignatureRequired()))
				{
					GetPODDetails();
					return;
				}
				else if (resultCode == 6)
				{
					GetWait();
					return;
				}
				else
					status.setStatus(statusFromResultCode(resultCode));
			}
			// After the signature (VIEW_POD_SIGNATURE) or photo (VIEW_POD_PHOTO) screen, an OK result
			// or any stored photo counts as completion. The status is computed as for
			// RESULT_ADDRESS_COMPLETE, and resultCode is forced to RESULT_ADDRESS_COMPLETE so the
			// address is marked complete below.
			if (((requestCode == Config.VIEW_POD_SIGNATURE) || (requestCode == Config.VIEW_POD_PHOTO)))
			{
				if ((resultCode == Config.RESULT_OK) || hasPhoto())
				{
					
					status.setStatus(statusFromResultCode(Config.RESULT_ADDRESS_COMPLETE));
					status.setPod(m_selectedJob.getPod());
					status.setPodName(m_selectedJob.getPodName());
					status.setPodDate(m_selectedJob.getPodDate());
					status.setPodTime(m_selectedJob.getPodTime());
					resultCode = Config.RESULT_ADDRESS_COMPLETE;
				}
			}
			// GetWait and GetWaitDetails both use request code VIEW_WAIT, so they cannot be told apart
			// here. Only RESULT_NEEDSIGN moves on to the wait signature, and no status is ever sent for
			// this code.
			if (requestCode == Config.VIEW_WAIT)
			{
				if (resultCode == Config.RESULT_NEEDSIGN)
				{
					GetWaitSignature();
				}
				return;
			}
			// A confirmed wait signature records status STATUS_DRIVER_APPLIED_WAITING with the wait and
			// POD details. Since resultCode is not RESULT_ADDRESS_COMPLETE, the address view is
			// reopened afterwards.
			if (requestCode == Config.VIEW_WAIT_SIGNATURE
							&& (resultCode == Config.RESULT_OK))
			{
				status.setStatus(Config.STATUS_DRIVER_APPLIED_WAITING);
				status.setWait(m_selectedJob.getWait());
				status.setPod(m_selectedJob.getPod());
				status.setPodName(m_selectedJob.getPodName());
			}
			// RESULT_OK from POD details leads to the signature screen (VIEW_POD_SIGNATURE) and
			// RESULT_NEEDPHOTO leads to a photo (VIEW_POD_PHOTO). Each returns, so nothing is sent yet.
			if ((requestCode == Config.VIEW_POD_DETAILS))
			{
				if (resultCode == Config.RESULT_OK)
				{
					GetPODSignature();
					return;
				}
				else if (resultCode == Config.RESULT_NEEDPHOTO)
				{
					takePhoto(Config.VIEW_POD_PHOTO);
					return;
				}
			}
			// A barcode result only flags the address as arrived.
			if (requestCode == Config.VIEW_BARCODE)
			{
				m_selectedAddress.setArrived(true);
			}
			// A status of 0 means nothing to record. Request VIEW_BARCODE, for example, only marks the
			// address arrived and then neither sends nor navigates.
			if (status.getStatusFloat() != 0)
			{
				// Adds every other job in the selected list to the same status; the selected job
				// is skipped because it was already added above.
				for (Job job : m_selectedJobList.getJobs())
				{
					if (job.getJobid() != m_selectedJob.getJobid())
					{
						status.addJob(job);
					}
				}
				// The local status is updated before saving, then the saved list is sent.
				m_selectedJob.setCurStatus(status.getStatusFloat());
				addToSavedStatusList(status);
				sendSavedStatusList();
				// Completion marks the address complete, closes this screen and opens the job
				// view; any other recorded status reopens the address view.
				if ((resultCode == Config.RESULT_ADDRESS_COMPLETE) || (requestCode == Config.VIEW_MESSAGES))
				{
					m_selectedAddress.setComplete(true);
					finish();
					launchJobView();
				}
				else
				{
					launchAddressView();
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception ends the flow with a dialog showing its message, and nothing more is
			// sent.
			alertDialog(this, "An error occurred", ex.getMessage());
		}
	}
	
	/**
	 * Sets the mapped status and every POD, wait and piece field for VIEW_ADDRESS, routes delivery
	 * completions and signature-required collections to POD details, and reopens the current index
	 * on a collection arrival. Signature, photo, message and wait results then add their fields or
	 * open the next screen, and a positive status is saved and sent. Errors appear as a toast.
	 */
	protected void oldonActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		final JobStatus status = new JobStatus();
		if ((requestCode == Config.VIEW_ADDRESS))
		{
			status.setStatus(statusFromResultCode(resultCode));
			status.setTime(getTimeString());
			status.setPodDate(getDateString());
			status.setPostCode(m_selectedAddress.getPostCode(false));
			status.addJob(m_selectedJob);
			status.setWait(m_selectedJob.getWait());
			status.setPod(m_selectedJob.getPod());
			status.setPodName(m_selectedJob.getPodName());
			status.setPodDate(m_selectedJob.getPodDate());
			status.setPodTime(m_selectedJob.getPodTime());
			status.setPostCode(m_selectedAddress.getPostCode(false));
			status.setPieces(m_selectedJob.getCurrentPieces());
			if (resultCode == Config.RESULT_HASPHOTO)
			{
				status.setPhoto(m_photoEncoded);
			}
			for (Job job : m_selectedJobList.getJobs())
			{
				status.addJob(job);
			}
			
			if (m_selectedAddress.getIsDelivery() && (resultCode == Config.RESULT_ADDRESS_COMPLETE))
			{
				GetPODDetails();
				return;
			}
			
		}
		if (m_selectedAddress.getIsCollection())
		{
			if (resultCode == Config.RESULT_ADDRESS_COMPLETE && m_selectedAddress.getIsSignatureRequired())
			{
				GetPODDetails();
				return;
			}
			else
			{
				if (resultCode == Config.RESULT_ARRIVED)
				{
					launchDetailedViewIndex(m_position);
				}
			}
		}
		try
		{
			if (((requestCode == Config.VIEW_POD_SIGNATURE)
							|| (requestCode == Config.VIEW_POD_PHOTO) || (requestCode == Config.VIEW_WAIT_SIGNATURE))
							&& ((resultCode == Config.RESULT_OK) || (requestCode == Config.VIEW_POD_PHOTO && resultCode == Config.RESULT_HASPHOTO)))
			{
				if (requestCode == Config.VIEW_WAIT_SIGNATURE)
				{
					status.setWait(m_selectedJob.getWait());
					status.setPod(m_selectedJob.getPod());
				}
				else
				{
					status.setStatus(m_selectedJob.getNewStatus());
					if (requestCode == Config.VIEW_POD_SIGNATURE)
					{
						status.setPod(m_selectedJob.getPod());
					}
				}
				status.setPodName(m_selectedJob.getPodName());
				status.setPodDate(m_selectedJob.getPodDate());
				status.setPodTime(m_selectedJob.getPodTime());
				status.setPostCode(m_selectedAddress.getPostCode(false));
				status.setPieces(m_selectedJob.getCurrentPieces());
				for (Job job : m_selectedJobList.getJobs())
				{
					status.addJob(job);
				}
			}
			if ((requestCode == Config.VIEW_POD_DETAILS))
			{
				if (resultCode == Config.RESULT_OK)
					GetPODSignature();
				else if (resultCode == Config.RESULT_NEEDPHOTO)
				{
					takePhoto(Config.VIEW_POD_PHOTO);
				}
				else if (resultCode == Config.RESULT_NEEDPHOTO)
					GetWait();
			}
			else if (requestCode == Config.VIEW_ADDRESS)
			{
				// Result code 6 opens the wait screen here too.
				if (resultCode == 6)
					GetWait();
			}
			if (requestCode == Config.VIEW_MESSAGES)
			{
				if (resultCode == Config.RESULT_OK
								|| resultCode == Config.RESULT_HASPHOTO)
				{
					// For messages, the status value comes from the job's message id.
					status.setStatus(m_selectedJob.getMessageId().floatValue());
					status.setMessage(m_selectedJob.getMessage());
					status.addJob(m_selectedJob);
				}
			}
			if (requestCode == Config.VIEW_WAIT)
			{
				if (resultCode == Config.RESULT_OK)
					GetWaitSignature();
				// Result code 10 opens the wait details form.
				if (resultCode == 10)
					GetWaitDetails();
			}
			setSelectedJob(m_selectedJob);
			// Unlike onActivityResult, this sends only when the status is positive rather than
			// nonzero.
			if (status.getStatusFloat() > 0)
			{
				addToSavedStatusList(status);
				sendSavedStatusList();
			}
		}
		catch (Throwable e)
		{
			Toast.makeText(getBaseContext(), "Sending status error: " + e.toString(),
							Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Each launcher starts its screen with a request code, and onActivityResult uses that code to
	 * choose the next step.
	 */
	public void GetPODDetails()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, PodViewDetailsActivity.class);
		startActivityForResult(intent, Config.VIEW_POD_DETAILS);
	}
	
	public void GetPODSignature()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, PodViewSignatureActivity.class);
		startActivityForResult(intent, Config.VIEW_POD_SIGNATURE);
	}
	
	/**
	 * Reuses the POD details screen with extra options under VIEW_WAIT, so its result goes to the
	 * wait branch and not the POD branch.
	 */
	public void GetWaitDetails()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.putExtra("nophoto", 1);
		intent.putExtra("notime", 0);
		intent.putExtra("pcs", 2);
		intent.setClass(this, PodViewDetailsActivity.class);
		startActivityForResult(intent, Config.VIEW_WAIT);
	}
	
	/**
	 * Uses the same signature screen as POD but under VIEW_WAIT_SIGNATURE, so an OK result records
	 * STATUS_DRIVER_APPLIED_WAITING.
	 */
	public void GetWaitSignature()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, PodViewSignatureActivity.class);
		startActivityForResult(intent, Config.VIEW_WAIT_SIGNATURE);
	}
	
	public void GetMessages()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, MessageViewActivity.class);
		startActivityForResult(intent, Config.VIEW_MESSAGES);
	}
	
	public void GetWait()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, WaitViewActivity.class);
		startActivityForResult(intent, Config.VIEW_WAIT);
	}
	
	public void ShowStatusList()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.setClass(this, StatusViewActivity.class);
		startActivityForResult(intent, Config.VIEW_STATUS);
		
	}
	
	@Override
	public boolean onCreateSideBarMenu()
	{
		// Adds the messages and history buttons ahead of the ones the superclass adds.
		addButton(android.R.drawable.ic_menu_send, R.id.menuMessages, R.string.menuMessages);
		addButton(android.R.drawable.ic_menu_help, R.id.menuHistoryList,
						R.string.menuHistoryList);
		return super.onCreateSideBarMenu();
	}
	
	@Override
	public boolean onSideMenuItemSelected(int item)
	{
		// Handled items are still passed to the superclass, as are all others.
		switch (item)
		{
		case R.id.menuMessages:
			GetMessages();
			break;
		case R.id.menuHistoryList:
			ShowStatusList();
			break;
		}
		return super.onSideMenuItemSelected(item);
	}
	
	@Override
	protected void onHandleJobsUpdated()
	{
		// Refreshes the screen whenever the job data changes.
		super.onHandleJobsUpdated();
		updateDetailedView();
	}
}
