/*
 * Holds the app-wide shared state for the courier screens: the selected job, address and list
 * position, the latest job and status lists from the server, and a queue of status updates waiting
 * to be sent. Activities reach it through getInstance, and most methods hold m_lock while they
 * read or write a field. setLatestJobList copies server fields into the selected job, and
 * AddressStatusInListForSelectedJob copies completed addresses back into the latest list.
 * onSaveInstanceState and onRestoreInstanceState carry most fields through a Bundle under matching
 * keys.
 */
package pcl.courier;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application{

	private static final String TAG = MyApp.class.getSimpleName();
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static MyApp singleton;
	public static MyApp getInstance(){ return singleton; }
	private int m_selectedPosition=0;
	private Job m_selectedJob=new Job();
	private JobList m_latestJobList=new JobList();
	private JobList m_selectedJobList=new JobList();
	private StatusList m_latestStatusList=new StatusList();
	private Address m_selectedAddress=new Address();
	private StatusList m_savedStatusList=new StatusList();
	private boolean m_finish=false;
	private String m_viewDetailed =new String("");
	private boolean m_google=false;
	/**
	 * Monitor for the state fields above. Methods hold it only for their own read or write, so
	 * objects they return are used outside it.
	 */
	private Object m_lock=new Object();
	
	@Override
	public void onCreate(){
		super.onCreate();
		singleton = this;		
    }
	
	 /**
	  * Keys must match those written by onSaveInstanceState. getParcelable returns null for a
	  * missing key; getSelectedJobList replaces that null with an empty JobList, but the other
	  * object getters return it as is. An exception part way through is printed, and leaves the
	  * fields already assigned with their new values and the rest unchanged.
	  */
	 public void onRestoreInstanceState(Bundle savedInstanceState){
		 try{ 
		synchronized(m_lock){
			m_selectedJobList=(JobList)savedInstanceState.getParcelable("m_selectedJobList");
			m_selectedAddress=(Address)savedInstanceState.getParcelable("m_selectedAddress");
			m_latestJobList=(JobList)savedInstanceState.getParcelable("m_latestJobList");
			m_latestStatusList=(StatusList)savedInstanceState.getParcelable("m_latestStatusList");
			m_selectedJob=(Job)savedInstanceState.getParcelable("m_selectedJob");
			m_savedStatusList=(StatusList)savedInstanceState.getParcelable("m_savedStatusList");
			m_selectedPosition=savedInstanceState.getInt("m_selectedPosition");
		}
		 }catch(Exception e){
			 e.printStackTrace();
		 }
	}
	 
	/**
	 * Only these seven values are written; m_google, m_finish and m_viewDetailed are not saved.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState){
		synchronized(m_lock){
			savedInstanceState.putParcelable("m_selectedJobList", m_selectedJobList);
			savedInstanceState.putParcelable("m_selectedAddress", m_selectedAddress);
			savedInstanceState.putParcelable("m_selectedJob", m_selectedJob);
			savedInstanceState.putParcelable("m_latestJobList", m_latestJobList);
			savedInstanceState.putParcelable("m_latestStatusList", m_latestStatusList);
			savedInstanceState.putParcelable("m_savedStatusList", m_savedStatusList);
			savedInstanceState.putInt("m_selectedPosition", m_selectedPosition);
		}
	}	
	 
	 
	 /**
	  * Returns the live queue, not a copy, so changes made through it after the lock is released
	  * are not covered by m_lock.
	  */
	 public StatusList getSavedStatusList(){
		 synchronized(m_lock){
			 return m_savedStatusList;
		 }
	 }
	 
	/**
	 * Sends every queued status through mapi and then empties the queue. A RemoteException on one
	 * item is printed and the loop continues; that item stays queued for the next send. The
	 * lock is held for the whole send.
	 */
	public void sendSavedStatusList(CourierServiceApi mapi ){
		synchronized(m_lock) {
			if( m_savedStatusList!=null ){
			List<JobStatus> list = m_savedStatusList.getList();
			List<JobStatus> unsent = new ArrayList<>();
				for (JobStatus item : list) {
					try{
						mapi.addStatusUpdate(item);
					} catch (RemoteException ex) {
						ex.printStackTrace();
						unsent.add(item);
					}
				}
				m_savedStatusList.clear();
				list.addAll(unsent);
			}
		}			
	}	 
	  
	 public void addToSavedStatusList(JobStatus status){
		 synchronized(m_lock){
				m_savedStatusList.addStatus(status);
		 }
	 }

	 public Job getSelectedJob(){
		 synchronized(m_lock){
			return m_selectedJob;
		 }
	 }
	 public int getSelectedPosition(){
		 synchronized(m_lock){
			 return m_selectedPosition;
		 }
	 }
	 public void setSelectedPosition(int position){
		 synchronized(m_lock){
			 m_selectedPosition=position;
		 }
	 }
	 
	 
	 public void setSelectedJob(Job job){
		 synchronized(m_lock){
			m_selectedJob=job;
		 }
	 }
	 /**
	  * Never returns null: a null left by onRestoreInstanceState or by setSelectedJobList(null) is
	  * replaced with a new empty JobList.
	  */
	 public JobList getSelectedJobList(){
		 synchronized(m_lock){
			 if(m_selectedJobList==null)
				 m_selectedJobList=new JobList();
			 return m_selectedJobList;
		 }
	 }
	 
	public void clearSelectedJobList(){
		if(m_selectedJobList!=null)
			m_selectedJobList.clear();
	}

	 
	 public void setSelectedJobList(JobList joblist){
		 synchronized(m_lock){
			m_selectedJobList=joblist;
		 }
	 }

	 public JobList getLatestJobList(){
		 synchronized(m_lock){
		 return m_latestJobList;
		 }
	 }
	 public boolean getGoogle(){
		 synchronized(m_lock){
			 return m_google;
		 }
	 }
	 public void setGoogle(boolean google){
		 synchronized(m_lock){
			 m_google=google;
		 }
	 }
	 /**
	  * For the job in m_latestJobList whose id equals the selected job's, marks an address
	  * complete when the selected job has a complete address of the same kind (collection or
	  * delivery) with a matching postcode, ignoring case. Completion is only ever set here, never
	  * cleared. Example: a latest delivery address "ab1 2cd" and a complete selected delivery
	  * address "AB1 2CD" give a complete latest address; a complete collection address with that
	  * postcode does not.
	  */
	 public void AddressStatusInListForSelectedJob(){
		 synchronized(m_lock) {
			 Log.i(TAG,"MyApp joblist jobid is  "+ String.valueOf(m_selectedJob.getJobid()));
		 List<Address> selectedAddressList=m_selectedJob.getAddresses();
		 //match the address
		 List<Job> jobs=m_latestJobList.getJobs();
		 // There is no break, so every job with the selected id is updated, not just the first.
		 for(Job job:jobs){
			 Log.i(TAG,"MyApp joblist jobid is  "+ String.valueOf(job.getJobid()));
			 	if(job.getJobid()==m_selectedJob.getJobid()) {
					 List<Address> addresslist = job.getAddresses();
					 Log.i(TAG,"MyApp joblist selected jobid is  "+ String.valueOf(job.getJobid()));
					 if (addresslist != null) {
					 for (Address address : addresslist) {
						 //collected
						 if(address.getIsCollection()){
							 //match the address
							 for(Address laddress:selectedAddressList){
								 if(laddress.getIsCollection()){
									 if(address.getPostCode(false).compareToIgnoreCase(laddress.getPostCode(false))==0){
										 if(laddress.getComplete()==true)address.setComplete(true);
									 }
								 }								 
							 }
							 if(address.getComplete()){
								 Log.i(TAG,"MyApp joblist Address is collected "+address.getPostCode(true));
							 }
						 }
						 //delivered
						 else if(address.getIsDelivery()){
							 //match the address
							 for(Address laddress:selectedAddressList){
								 if(laddress.getIsDelivery()){
									 if(address.getPostCode(false).compareToIgnoreCase(laddress.getPostCode(false))==0){
										 if(laddress.getComplete()==true)address.setComplete(true);
									 }
								 }								 
							 }
							 if(address.getComplete()){
								 Log.i(TAG,"MyApp joblist Address is delivered "+address.getPostCode(true));
							 }
							 
						 }
					 }
					 }
				}
			}
		 }
	 }

	 /**
	  * Replaces the list outright, then refreshes the selected job field by field from the first
	  * job with the same id, so the selected object keeps its identity. Addresses are not among
	  * the copied fields. If no job matches, the selected job is left unchanged.
	  */
	 public void setLatestJobList(JobList list){
		 synchronized(m_lock){
			  m_latestJobList=list;
			  // copy the latest details into the selected job if it is in the new list
				 for(Job job:m_latestJobList.getJobs()) 
				 {
					 if(job.getJobid()==m_selectedJob.getJobid()) {
					 m_selectedJob.setCurStatus(job.getCurStatusValue());
					 m_selectedJob.setNotes(job.getNotes());
					 m_selectedJob.setAccount(job.getAccount());
					 m_selectedJob.setService(job.getService());
					 m_selectedJob.setPickupTime(job.getPickupTime());
					 m_selectedJob.setDeliveryTime(job.getDeliveryTime());
					 m_selectedJob.setBookedBy(job.getBookedBy());
					 m_selectedJob.setWeight(job.getWeight());
					 m_selectedJob.setPcs(job.getPcs());
					 m_selectedJob.setMsgList(job.getMsgList());
					 m_selectedJob.setItemList(job.getItemList());
					 m_selectedJob.setAccountId(job.getAccountId());
					 m_selectedJob.setAccountRef(job.getAccountRef());
					 m_selectedJob.setStatusList(job.getStatusList());
					 break;
				 }
			 }
		 }
	 }
	 public StatusList getLatestStatusList(){
		 synchronized(m_lock){
			 return m_latestStatusList;
		 }
	 }
	 public void setLatestStatusList(StatusList list){
		 synchronized(m_lock){
			 m_latestStatusList=list;
		 }
	 }
	 
	 public Address getSelectedAddress(){
		 synchronized(m_lock){
			 return m_selectedAddress;
		 }
	 }
	 
	 public void setSelectedAddress(Address address){
		 synchronized(m_lock){
			 m_selectedAddress=address;
		 }
	 }
	 public void setFinish(boolean exit){
		 synchronized(m_lock){
			 m_finish=exit;
		 }
	 }
		
	 public boolean getFinish(){
		 synchronized(m_lock){
			 return m_finish;
		 }
	 }
		
	 public void setViewDetailed(String viewDetailed){
		 synchronized(m_lock){
			 m_viewDetailed =viewDetailed;
		 }
	 }
		
	 /**
	  * One-shot read: returns the stored value and resets it to "", so a second call returns ""
	  * until setViewDetailed runs again. Example: after setViewDetailed("map"), two calls give
	  * "map" and then "".
	  */
	 public String getViewDetailed(){
		 synchronized(m_lock){
			 String copyString=new String(m_viewDetailed);
			 m_viewDetailed ="";
			 return copyString;
		 }
	 }
}
