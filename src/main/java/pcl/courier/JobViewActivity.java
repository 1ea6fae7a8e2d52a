/*
 * Shows the courier's jobs in four tabs (new, onboard, collections, actions) with a badge count
 * per tab, and sends barcode scans, inbox taps and intents to a job's detail screen. Every change
 * goes through refresh, which posts performRefresh to m_handler. That pass recounts all jobs in
 * m_latestJobList, rebuilds m_list, may switch to a non-empty tab and queue another pass, sorts,
 * and then updates the adapter, tab buttons and inbox button on the UI thread. The chosen tab
 * lives in the static menuType. Decoded bay scans pass through encodedBarcodeContents:
 * onBarcodeScanned sets it, BayPopupWindow reads it and onActivityBay clears it.
 */
package pcl.courier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JobViewActivity extends CourierListActivity implements OnClickListener {
    /**
     * The adapter and its backing list are created once in onResume and then reused;
     * performRefresh rebuilds m_list in place, so the adapter always points at the same list.
     */
    private CourierListAdapter m_adapter = null;
    private ListView m_listView = null;

    /**
     * Rows of the current tab: Job objects for the new, onboard and collections tabs, or Address
     * objects for the actions tab, never both at once. SortByOrder relies on this.
     */
    private ArrayList<Object> m_list = null;
    private PopupWindow popup;
    /**
     * Kept apart from popup so that click_listener dismisses the bay popup and not the inbox
     * popup.
     */
    private PopupWindow bayPopup;
    ListView list;
    /**
     * Decoded text of the last bay or vehicle scan; onActivityBay hands it to Bayscan and then
     * sets it back to null.
     */
    private String encodedBarcodeContents;
    Button btnCloseMessages;
    Button btnOpenMessages;

    private static final int VIEW_NEW = 1;
    private static final int VIEW_ONBOARD = 2;
    private static final int VIEW_COLLECTIONS = 3;
    private static final int VIEW_ACTIONS = 4;
    /**
     * Static, so the chosen tab carries over to a later instance of this activity in the same
     * process; performRefresh changes it when the chosen tab is empty.
     */
    private static int menuType = VIEW_NEW;
    private String[] scandetail = null;
    /**
     * onKeyDown sets this false on a scan-key press and onKeyUp sets it true on release.
     */
    private boolean mbKeyDown = true;
    /**
     * Compared against the key event's scan code, alongside two literal codes, when the key code
     * is 0.
     */
    private final int SCANKEY = 0x94;
    MessagesAdapter messageAdapter;
    /**
     * All reset to zero at the start of each performRefresh. m_JobTotalCount counts the jobs that
     * pass the current tab's filter and decides whether the empty message shows.
     */
    private int m_JobTotalCount = 0;
    private int m_JobNewCount = 0;
    private int m_JobOnBoardCount = 0;
    private int m_JobCollectionsCount = 0;
    private int m_JobActionsCount = 0;;
    private int m_MessagesCount = 0;


    /**
     * Created in onCreate on the four tab buttons; setTitles sets their text and shows them or
     * hides them.
     */
    BadgeView titleNewBadge;
    BadgeView titleOnboardBadge;
    BadgeView titleCollectionsBadge;
    BadgeView titleActionsBadge;




    // ------------------------- POP-UP WINDOW TO ADD OVERLAY
    private OnClickListener cancel_button_click_listener = new OnClickListener() {
        public void onClick(View v) {
            // popup is assigned in inboxPopupWindow, which runs before this listener can be
            // reached.
            popup.dismiss(); // close the pop-up window
        }
    };  //cancel_button_click_listener


    @Override
    protected void onResume() {
        super.onResume();
        clearSelectedJobList();
        if (null == m_list) {
            m_list = new ArrayList<Object>();
        }
        // Built only once, so coming back to this screen keeps the same adapter and list.
        if (null == m_adapter) {
            m_adapter = new CourierListAdapter(this, R.layout.job_row, m_list);
        }
        this.setListAdapter(m_adapter);
        m_listView = getListView();
        m_listView.setLongClickable(true);
        m_listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Focus is taken from touch mode so the row selection set next is shown.
        m_listView.requestFocus();
        m_listView.requestFocusFromTouch();
        // launchDetailedViewIndex stores m_position, so coming back from a detail view reselects
        // the row that was opened.
        m_listView.setSelection(m_position);


        refresh();
        // A non-empty value is parsed as an int job id and that job's detail view opens at once.
        // The refresh above has only been queued at this point.
        String viewDetailed = getViewDetailed();
        if (viewDetailed.length() > 0) {
            launchDetailedJobView(Integer.parseInt(viewDetailed), null);
        }
        requestPermissionsBasic();
    }


    // This will allow activities started with FLAG_ACTIVITY_SINGLE_TOP to receive a new intent
    // without having to recreate the activity
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an int extra named jobid is read. Any Throwable from reading the extras or
        // launching is swallowed, so a bad intent leaves the list as it was.
        try {
            if (null != intent) {
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    // if asked to view a specific Job detail
                    if (!extras.isEmpty() && extras.containsKey("jobid")) {
                        // launchDetailedJobView opens nothing when no job in m_latestJobList has
                        // this id.
                        launchDetailedJobView(extras.getInt("jobid"), null);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }


    // ------------------------- POP-UP WINDOW TO ADD OVERLAY
    private void inboxPopupWindow() {
        View layout;
        LayoutInflater inflater;
        android.graphics.Point size;
        int width;
        int height;




        // Any exception while building or wiring the popup is caught and ignored.
        try {
            inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.getmessages, (ViewGroup) findViewById(R.id.popup_element1));

            size = new android.graphics.Point();
            size.x = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            size.y = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

            // The popup is 80% of the display width and 70% of its height; on a 1080x1920 display
            // that is 864x1344 pixels.
            width = (int) (size.x * 0.8);
            height = (int) (size.y * 0.7);

            // The last argument makes the popup focusable, so it takes touch and key focus until
            // it is dismissed.
            popup = new PopupWindow(layout, width, height, true);
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            btnCloseMessages = (Button) layout.findViewById(R.id.scan_btn);
            btnCloseMessages.setOnClickListener(cancel_button_click_listener);

            // Find the ListView resource.
            list = (ListView) layout.findViewById(R.id.inboxlist);

            // Create the adapter to convert the array to views
            messageAdapter = new MessagesAdapter(getBaseContext(), m_latestJobList);
            // Attach the adapter to a ListView
            list.setAdapter(messageAdapter);






            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int selectedJobId;

                    // The job id is read from the adapter's own list at the tapped position. It is
                    // then looked up again in m_latestJobList to get the Job to select and open.
                    selectedJobId = messageAdapter.mlist.get(position).getJobid();


                    if (m_latestJobList != null && m_latestJobList.size() > 0) {
                        for (Job job : m_latestJobList.getJobs()) {
                            if (job.getJobid() == selectedJobId) {
                                setSelectedJob(job);
                                launchJobDetailView(null);
                            }

                        }
                    }





                }
            });
        } catch (Exception e) {

        }


    }





    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the inbox button only when at least one job carries a message. INVISIBLE keeps its
     * space in the layout. Called from performRefresh's UI-thread runnable with m_MessagesCount.
     */
    private void setMessageBadge(Integer num) {


        if (num > 0) {

            btnOpenMessages.setVisibility(View.VISIBLE);
        } else {

            btnOpenMessages.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Called when this is launched
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_view);



        btnOpenMessages = (Button) findViewById(R.id.inbox);
        // Starts visible; the first refresh hides it when no job has any message.
        btnOpenMessages.setVisibility(View.VISIBLE);



        // set new badge
        Button newButton = (Button) findViewById(R.id.titleNew);
        // The badges must exist before setTitles runs. setTitles only runs from the refresh that
        // onResume posts, which comes after this.
        titleNewBadge = new BadgeView(this, newButton);


        // set onboard badge
        Button onboardButton = (Button) findViewById(R.id.titleOnboard);
        titleOnboardBadge = new BadgeView(this, onboardButton);

        // set collections badge
        Button collectionsButton = (Button)findViewById(R.id.titleCollections);
        titleCollectionsBadge = new BadgeView(this, collectionsButton);

        // set actions badge
        Button actionsButton = (Button)findViewById(R.id.titleActions);
        titleActionsBadge = new BadgeView(this, actionsButton);

        // Tapping the inbox button builds a fresh popup of the jobs' messages on each tap.
        btnOpenMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                  inboxPopupWindow();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // The superclass's terminate runs before the activity is torn down.
        super.terminate();
        super.onDestroy();
    }

    /* BEGIN EXTERNAL BUTTON */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter and key code 0 are always consumed by returning true, so they never reach the
        // superclass. Under code 0 only the listed scan codes touch mbKeyDown; other code-0 events
        // break out of the switch and are consumed as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                try {
                    if (mbKeyDown) {
                        mbKeyDown = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case 0:
                if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                    try {
                        if (mbKeyDown) {
                            mbKeyDown = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: releasing Enter or a listed scan key sets mbKeyDown back to true, and
        // every key-code-0 release is consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:

                try {
                    mbKeyDown = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;

            case 0:
                if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                    try {
                        mbKeyDown = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    /* END EXTERNAL BUTTON */

    /**
     * Event happens when barcode is scanned
     *
     * @param barcode
     * @param source
     */
    @Override
    public void onBarcodeScanned(String barcode, String source) {
        String[] parts = barcode.split("/");
        if (barcode.startsWith("NAVCON://")) {
            barcode = parts[parts.length - 1];
        }

        boolean match = false;

        // Barcodes of 8 characters or fewer skip the bag and pattern checks and go straight to the
        // consignment lookup. This includes a short last segment taken from a NAVCON barcode.
        if (barcode.length() > 8) {

            if (barcode.startsWith("NAVBAG://")) {

                try {
                // do we have minimum requirement (NaveBag and Drop Num) ?
                if (parts.length >= 4) {
                    String navexId = parts[2];
                    String navexBagNo = parts[3];
                    m_courierServiceApi.NavexBagScan(navexId, navexBagNo);
                    DelayedAlert.display(this, false, "Navex Bag Scanned");
                    match = true;
                }
                } catch (Exception ex) {
                    match = false;
                }

            }




            // A bag scan also reaches this point, with match already true, so no not-found alert
            // is raised even if no job matches below. The pattern is anchored at the start and
            // find needs only this prefix, so the rest of the barcode can be anything. A match is
            // base64-decoded and goes to the bay popup.
            Pattern reg = Pattern.compile("^(?:[a-zA-Z0-9]{1}E[esdf]{1}B\\d{1}[Te]{1}\\d{1}[crtujW]{1})");

            Matcher mat = reg.matcher(barcode);
            if (mat.find()) {
                encodedBarcodeContents = decodeBase64(barcode);
                BayPopupWindow();
                return;
            }

            // Barcodes with this second prefix are decoded and queued as a VEHICLE status. The
            // status carries the current time in the device's time format and the decoded text as
            // its message. No job is selected and no lookup follows.
            reg = Pattern.compile("^(?:[a-zA-Z0-9]{1}V[qgcr]{1}S\\d{1}[Te]{1}\\d{1}[crtujW]{1})");

            mat = reg.matcher(barcode);
            if (mat.find()) {

                encodedBarcodeContents = decodeBase64(barcode);
                scandetail = encodedBarcodeContents.split("\\|");

                JobStatus jobStatus = new JobStatus();
                jobStatus.setStatus("VEHICLE");
                Calendar currCal = Calendar.getInstance();
                jobStatus.setTime(DateFormat.getTimeFormat(getBaseContext()).format(currCal.getTime()));
                jobStatus.setMessage(encodedBarcodeContents);
                addToSavedStatusList(jobStatus);
                return;
            }
        } else {
            match = false;
        }



        // Anything else is treated as a consignment number. When a job is found, it is selected, a
        // STATUS_BARCODE status is queued for it, and match becomes whether its detail view
        // launched.
        Job job = m_latestJobList.findByConsignment(barcode);
        if (job != null) {
            setSelectedJob(job);
            JobStatus jobStatus = new JobStatus();
            jobStatus.addJob(m_selectedJob);
            jobStatus.setStatus(Config.STATUS_BARCODE);

            addToSavedStatusList(jobStatus);
            match = launchJobDetailView(null);
        }



        // The not-found alert covers both the case of no matching job and the case of a failed
        // detail launch.
        if (!match) {
            DelayedAlert.display(this, true, String.format("%s: %s", getString(pcl.courier.R.string.notFoundJob), barcode));
        }

        // force refresh so that if job has been sent then it won't appear anymore
        if (!match) {
            onHandleJobsUpdated();
        }
    }



    /**
     * Refresh layout based on list type and position of top of list
     */
    private void setTitles() {
        // Runs on the UI thread from performRefresh's runnable. Each badge shows its count as text
        // and is visible only when the count is above zero.
        String text;
        Button newButton;
        Button onboardButton;






        newButton = (Button)findViewById(R.id.titleNew);

        text = String.valueOf(this.m_JobNewCount);
        titleNewBadge.setText(text);


        if (this.m_JobNewCount > 0){
            titleNewBadge.show();
        } else {
            titleNewBadge.hide();
        }

        onboardButton = (Button)findViewById(R.id.titleOnboard);
        text = String.valueOf(this.m_JobOnBoardCount);
        titleOnboardBadge.setText(text);


        if (this.m_JobOnBoardCount > 0){
            titleOnboardBadge.show();
        } else {
            titleOnboardBadge.hide();
        }




        Button collectionsButton = (Button)findViewById(R.id.titleCollections);
        text = String.valueOf(this.m_JobCollectionsCount);
        titleCollectionsBadge.setText(text);


        if (this.m_JobCollectionsCount > 0){
            titleCollectionsBadge.show();
        } else {
            titleCollectionsBadge.hide();
        }

        Button actionsButton = (Button)findViewById(R.id.titleActions);
        text = String.valueOf(this.m_JobActionsCount);
        titleActionsBadge.setText(text);

        if (this.m_JobActionsCount > 0){
            titleActionsBadge.show();
        } else {
            titleActionsBadge.hide();
        }





        // Selection follows menuType first. The enable checks below then clear it for a tab whose
        // count is zero, so this order must be kept.
        newButton.setSelected(menuType == VIEW_NEW);


        onboardButton.setSelected(menuType == VIEW_ONBOARD);


        collectionsButton.setSelected(menuType == VIEW_COLLECTIONS);


        actionsButton.setSelected(menuType == VIEW_ACTIONS);

        newButton.setText(getString(R.string.titleNew));

        onboardButton.setText(getString(R.string.titleOnboard));

        collectionsButton.setText(getString(R.string.titleCollections));

        actionsButton.setText(getString(R.string.titleActions));


        // A tab with no entries is disabled and drawn at half opacity, so it cannot be chosen. The
        // actions tab is judged by m_JobActionsCount, which counts open addresses rather than
        // jobs.
        if (this.m_JobNewCount > 0) {

            newButton.setEnabled(true);
            newButton.setAlpha(1);

        }else{
             newButton.setEnabled(false);
             newButton.setSelected(false);
             newButton.setAlpha((float) 0.5);
            }

        if (this.m_JobOnBoardCount > 0) {

            onboardButton.setEnabled(true);
            onboardButton.setAlpha(1);

        }else{
            onboardButton.setEnabled(false);
            onboardButton.setSelected(false);
            onboardButton.setAlpha((float) 0.5);
        }

        if (this.m_JobCollectionsCount > 0) {

            collectionsButton.setEnabled(true);
            collectionsButton.setAlpha(1);

        }else{
            collectionsButton.setEnabled(false);
            collectionsButton.setSelected(false);
            collectionsButton.setAlpha((float) 0.5);
        }

        if (this.m_JobActionsCount > 0) {

            actionsButton.setEnabled(true);
            actionsButton.setAlpha(1);

        }else{
            actionsButton.setEnabled(false);
            actionsButton.setSelected(false);
            actionsButton.setAlpha((float) 0.5);
        }


        // button onclick listeners
        newButton.setOnClickListener(this);
        // The listeners are set again on every refresh; this activity's onClick handles all four
        // buttons.
        onboardButton.setOnClickListener(this);
        collectionsButton.setOnClickListener(this);
        actionsButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {


        // Any other view id leaves menuType as it is but still causes a refresh.
        if (v.getId() == R.id.titleNew) {
            menuType = VIEW_NEW;
        }
        if (v.getId() == R.id.titleOnboard) {
            menuType = VIEW_ONBOARD;
        }
        if (v.getId() == R.id.titleCollections) {
            menuType = VIEW_COLLECTIONS;
        }
        if (v.getId() == R.id.titleActions) {
            menuType = VIEW_ACTIONS;
        }
        refresh();
    }

    /**
     * This called when job has been created, deleted or altered
     */
    @Override
    protected void onHandleJobsUpdated() {
        // The superclass's handling runs first, then this screen's list is rebuilt.
        super.onHandleJobsUpdated();
        refresh();
    }

    /**
     * Recounts the jobs per tab and rebuilds the list for the selected tab.
     */
    private void performRefresh() {
        // -- reset counters --
        m_JobTotalCount = 0;
        m_JobOnBoardCount = 0;
        m_JobCollectionsCount = 0;
        m_JobActionsCount = 0;
        m_MessagesCount = 0;
        m_JobNewCount = 0;

        try {
            if (m_latestJobList != null) {
                // m_list is cleared only when a job list exists. With none, the old rows stay on
                // screen while every count is zero.
                m_list.clear();

                // Iteration holds the job list's monitor. The screen's jobs update replaces the
                // list on the same handler thread, so never while counting.
                synchronized (m_latestJobList) {

                    // -- set refresh variables --
                    for (Job job : m_latestJobList.getJobs()) {


                        // A job counts once toward messages, however many messages it holds.
                        if (job.getMsgList().size() > 0) {
                            m_MessagesCount++;
                        }





                        // check status of job
                        float currentStatus = job.getCurStatusValue();
                        // A job below STATUS_ACKNOWLEDGED also satisfies the Collections test
                        // below, so it is counted in both tabs. A job at STATUS_LAST_POD or above
                        // is counted in none of the three status tabs, though its open addresses
                        // still count as actions.
                        if (currentStatus < Config.STATUS_ACKNOWLEDGED) {
                            m_JobNewCount++;

                        }



                        // is job onboard
                        if (currentStatus >= Config.STATUS_COLLECTED && currentStatus < Config.STATUS_LAST_POD) {
                            m_JobOnBoardCount++;
                        }


                        if (currentStatus < Config.STATUS_COLLECTED) {
                            m_JobCollectionsCount++;
                        }



                        // Open addresses are counted for every job, whatever the tab or status,
                        // but they are added as rows only when the actions tab is shown.
                        for (Address addr : job.getAddresses()) {
                            if (!addr.getComplete()) {
                                m_JobActionsCount++;
                                if (menuType == VIEW_ACTIONS) {

                                    m_list.add(addr);
                                }
                            }
                        }


                        // Each tab's filter. New keeps jobs under STATUS_ACKNOWLEDGED, Onboard
                        // keeps every job at STATUS_COLLECTED or above (including STATUS_LAST_POD
                        // and above, which the Onboard count leaves out), and Collections keeps
                        // jobs under STATUS_COLLECTED. The Actions tab drops no job here. A job at
                        // 5 therefore shows under both New and Collections.
                        if (
                                (currentStatus >= Config.STATUS_ACKNOWLEDGED && menuType == VIEW_NEW) ||
                                        (currentStatus < Config.STATUS_COLLECTED && menuType == VIEW_ONBOARD) ||
                                        (currentStatus >= Config.STATUS_COLLECTED && menuType == VIEW_COLLECTIONS)
                                ) {
                            continue;
                        }




                        // In the actions tab every job reaches this line, so the total is the
                        // number of jobs. The empty message then hides whenever any job exists,
                        // even if no address is open.
                        m_JobTotalCount++;

                        // The actions rows are the addresses added above, not jobs.
                        if (menuType == VIEW_ACTIONS) {
                            continue;
                        }


                        // -- add to main list --
                        m_list.add(job);
                    }
                }
            }

            // set empty message
            TextView textView = (TextView) findViewById(R.id.empty);
            if (m_JobTotalCount == 0) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // we don't want refresh failing! so catch generic exception at top level
            e.printStackTrace();
        } finally {
            // if selected tab has no entries then move to another tab, and build its list
            int builtType = menuType;
            // The fallback order is new to collections, collections to onboard, and onboard to
            // new, checked in sequence. Example: on new with 0 new and 3 collections jobs,
            // menuType becomes collections and another pass is queued. If all three counts are 0,
            // new cycles back to new, equals builtType and no pass is queued, which stops the
            // refresh from repeating. The actions tab never moves.
            if (menuType == VIEW_NEW && m_JobNewCount == 0) {
                menuType = VIEW_COLLECTIONS;
            }
            if (menuType == VIEW_COLLECTIONS && m_JobCollectionsCount == 0) {
                menuType = VIEW_ONBOARD;
            }
            if (menuType == VIEW_ONBOARD && m_JobOnBoardCount == 0) {
                menuType = VIEW_NEW;
            }
            if (menuType != builtType) {
                // This only posts another pass. The current pass still sorts and shows its own
                // list, which the queued pass then replaces.
                refresh();
            }

            // order list
            SortList();

            // The adapter notification, tab buttons and inbox button are updated through
            // runOnUiThread, after the list has been rebuilt and sorted.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // let list know that data has changed
                    m_adapter.notifyDataSetChanged();
                    m_listView.invalidateViews();
                    // -- refresh title --
                    setTitles();
                    setMessageBadge(m_MessagesCount);
                }
            });
        }
    }

    /**
     * Refresh all the information in the window
     */
    private void refresh() {
        // Each call posts its own pass, so several calls in a row run performRefresh that many
        // times, in order. Callers include onResume, tab clicks, job updates, login results and
        // launchJobDetailView.
        m_handler.post(new Runnable() {

            @Override
            public void run() {
                performRefresh();
            }
        });
    }

    private void BayPopupWindow() {
        View layout;
        LayoutInflater inflater;
        android.graphics.Point size;
        int width;
        int height;

        // The decoded contents are split on "|". Java's split drops trailing empty fields, so
        // "a|b|c|" yields 3 fields and goes straight to Bayscan without a popup.
        scandetail = encodedBarcodeContents.split("\\|");
        if (scandetail.length < 4) {
            // not contain error messages
            onActivityBay();
            return;
        } else {
            if (scandetail[3] == null) {
                // not contain error messages
                onActivityBay();
            }
        }
        
        // With four or more fields, field 1 is shown as the location and field 3 as the message.
        // For "a|b|c|d" the popup shows "b" and "d".
        try {

            inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.baypopup, (ViewGroup) findViewById(R.id.popbay));

            size = new android.graphics.Point();
            size.x = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
            size.y = this.getWindow().getWindowManager().getDefaultDisplay().getHeight();

            width = (int) (size.x * 0.8);
            height = (int) (size.y * 0.7);
            // Same 80% by 70% display sizing as the inbox popup, and focusable.
            bayPopup = new PopupWindow(layout, width, height, true);
            bayPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);

            btnCloseMessages = (Button) layout.findViewById(R.id.scan_btn);
            // The close button reuses the btnCloseMessages field and goes through click_listener,
            // which dismisses the popup and then starts Bayscan.
            btnCloseMessages.setOnClickListener(click_listener);

            TextView loctxt = (TextView) layout.findViewById(R.id.locationtxt);
            loctxt.setText(scandetail[1]);
            TextView messagetxt = (TextView) layout.findViewById(R.id.messagetxt);
            messagetxt.setText(scandetail[3]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ------------------------- POP-UP WINDOW TO ADD OVERLAY
    private OnClickListener click_listener = new OnClickListener() {
        public void onClick(View v) {
            // Closing the popup hands the scan to Bayscan.
            bayPopup.dismiss(); // close the pop-up window

            onActivityBay();

        }
    }; // click_listener

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code VIEW_LOGIN is handled here: RESULT_FAIL closes this screen and
        // RESULT_OK reloads it. VIEW_ADDRESS and VIEW_BARCODE get no handling of their own.
        switch (requestCode) {
            case Config.VIEW_LOGIN:
                if (resultCode == Config.RESULT_FAIL) {
                    finish();
                }
                if (resultCode == Config.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    /**
     * Does nothing when no decoded scan is pending. The contents are cleared before Bayscan
     * starts, so only the first call after a scan launches it, with the result coming back under
     * VIEW_BARCODE.
     */
    public void onActivityBay() {

        try {
            if (encodedBarcodeContents == null) {
                return;
            }


            Intent intent = new Intent(Intent.ACTION_VIEW, null);
            intent.setClass(this, Bayscan.class);
            intent.putExtra("encodedBarcodeContents", encodedBarcodeContents);
            encodedBarcodeContents = null;
            this.startActivityForResult(intent, Config.VIEW_BARCODE);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onCreateSideBarMenu() {
        // Adds the barcode entry before the superclass builds the rest of the side menu.
        addButton(android.R.drawable.ic_menu_search, R.id.menuBarcode, R.string.menuBarcode);
        return super.onCreateSideBarMenu();
    }

    @Override
    public boolean onSideMenuItemSelected(int itemId) {
        // The barcode entry calls scanBarcode, and the item id is still passed on to the
        // superclass.
        if (itemId == R.id.menuBarcode) {
            scanBarcode();
        }
        return super.onSideMenuItemSelected(itemId);
    }

    /**
     * Starts AddressViewDetailedActivity, with no intent extras, and only when m_selectedAddress
     * is set.
     */
    protected void launchAddressDetailView() {
        if (m_selectedAddress != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, null);
            intent.setClass(this, AddressViewDetailedActivity.class);
            this.startActivityForResult(intent, Config.VIEW_ADDRESS);
        }
    }

    /**
     * Needs m_selectedJob to have been set by setSelectedJob. It queues a refresh, starts
     * JobViewDetailedActivity with the optional address as the extra "Address", and then calls
     * notifyViewed on the job. Returns true only when it got that far; it returns false when no
     * job is selected or anything throws.
     */
    public boolean launchJobDetailView(Address address) {
        try {
            if (m_selectedJob != null) {

                refresh();
                Intent intent = new Intent(Intent.ACTION_VIEW, null);
                intent.setClass(this, JobViewDetailedActivity.class);
                if (address != null) {
                    intent.putExtra("Address", address);
                }
                startActivity(intent);
                m_selectedJob.notifyViewed(this);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * This is called when view is requested for a specific object in the array
     * Launch detailed view
     *
     * @param object
     */
    public void launchDetailedView(Object object) {
        if (object == null) {
            return;
        }

        // A Job opens its own id. An Address opens the job given by its getJobId, with the address
        // passed along as the extra.
        if (object instanceof Job) {
            // view job
            Job job = (Job) object;
            launchDetailedJobView(job.getJobid(), null);
        }

        if (object instanceof Address) {
            Address address = (Address) object;
            launchDetailedJobView(address.getJobId(), address);
        }
    }

    /**
     * Launch detailed view based on jobId
     *
     * @param jobid
     */
    public void launchDetailedJobView(int jobid, Address address) {
        // Linear search of m_latestJobList that stops at the first job with this id. No match, or
        // an empty list, opens nothing.
        try {
            if (m_latestJobList != null && m_latestJobList.size() > 0) {
                Job job;
                for (Iterator<Job> jobs = m_latestJobList.getJobs().iterator(); jobs.hasNext(); ) {
                    job = jobs.next();
                    if (job.getJobid() == jobid) {
                        setSelectedJob(job);
                        launchJobDetailView(address);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is called when view is requested for a specific index in the array
     *
     * @param index
     */
    public void launchDetailedViewIndex(int index) {
        // m_position is stored before the lookup, so onResume later reselects this row. An index
        // outside m_list throws and is caught, and nothing opens.
        try {
            m_position = index;
            launchDetailedView(m_list.get(m_position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders jobs by their order value and addresses by their PTA
     */
    public class SortByOrder implements Comparator {
        @Override
        public int compare(Object obj1, Object obj2) {
            // The type of obj1 decides the cast of obj2, so the list must hold one type only,
            // which performRefresh ensures. Jobs sort by ascending getOrder. Addresses sort by
            // ascending PTA with missing PTAs first, so [10:00, null, 09:00] becomes [null, 09:00,
            // 10:00].
            int first, second;
            if (obj1 instanceof Job) {
                first = ((Job) obj1).getOrder();
                second = ((Job) obj2).getOrder();
                return Integer.valueOf(first).compareTo(Integer.valueOf(second));
            }
            if (obj1 instanceof Address) {
                Date dt1 = ((Address) obj1).getPta();
                Date dt2 = ((Address) obj2).getPta();

                // no date so sort first; two without a date are equal
                if (null == dt1) {
                    return null == dt2 ? 0 : -1;
                }
                if (null == dt2) {
                    return 1;
                }

                return dt1.compareTo(dt2);
            }
            // default
            return 0;
        }
    }

    /**
     * order list using SortByOrder
     */
    private void SortList() {
        // Sorting errors, such as a cast failing on a mixed list, are caught and printed, so the
        // refresh still goes on to update the views.
        try {
            Collections.sort(m_list, new SortByOrder());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After selecting entry in list the detailed view is launched
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // if we have real entry then launch view
        if (m_realEntries) {
            launchDetailedViewIndex(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this screen and its
        // state stay alive.
        moveTaskToBack(true);
        return;
    }

    /**
     * Defines the list of objects to be bound the view
     */
    class CourierListAdapter extends ArrayAdapter<Object> {

        public CourierListAdapter(Context context, int textViewResourceId, ArrayList<Object> objects) {
            // job_row is handed to ArrayAdapter, but getView below inflates its own rows, so that
            // resource is not what draws them here.
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Job items use
            // job_row and Address items use address_row, and each item renders itself into its
            // row. Any other item type, or a null item, yields null.
            View view = null;
            Object object;
            Job job;

            object = this.getItem(position);
            if (null != object) {
                if (object instanceof Job) {

                    job = (Job) object;
                    view = getViewJob(job, convertView, parent);
                }

                if (object instanceof Address) {
                    Address address = (Address) object;
                    view = getViewAddress(address, convertView, parent);
                }
            }
            return view;
        }

        public View getViewAddress(Address address, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.address_row, parent, false);

            address.render(getContext(), view);

            return view;
        }

        public View getViewJob(Job job, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.job_row, parent, false);

            // The currently selected job is passed to render along with the row being drawn.
            job.render(getContext(), view, m_selectedJob);

            return view;
        }
    }
}
