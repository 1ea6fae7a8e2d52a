/*
 * List adapter that shows the messages from all jobs in a JobList as one sorted list, with
 * consignment, time and message text on each row. updatejList builds a new StatusList from each
 * job's messages, tagged with that job's consignment and id, then sorts it. getView inflates a new
 * row on each call without reusing convertView. getItem and getItemId return fixed values, so rows
 * are reached only by position in mlist.
 */
package pcl.courier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;

public final class MessagesAdapter extends BaseAdapter implements Comparable<JobStatus>
{
	Context context;
	LayoutInflater inflater;
	BadgeView badge;
	int[] flag;
	String[] joblist;

	StatusList mlist;

	// Class to build adapter //
	public MessagesAdapter(Context con, JobList list)
	{
		this.context = con;
		this.mlist = new StatusList();
		updatejList(list);

	}

	// Rebuilds the sorted message list from the messages of all jobs //
	public void updatejList (JobList list)
	{
		int len = list.length();
		mlist = new StatusList();

		for (int i = 0; i < len; i++)
		{
			Job job = list.getJobs().get(i);
			mlist.addList(job.getMsgList(), job.getConsignment(), job.getJobid());
		}
		// Collections.sort uses JobStatus's own ordering through its compareTo, not this class's
		// compareTo.
		Collections.sort(mlist.getArrayList());
	}

	// Method of adapter //

	@Override
	public int getCount()
	{
		return mlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The inflater is fetched again on every call and stored in the field.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		JobStatus status = mlist.get(position);

		View itemView = inflater.inflate(R.layout.listview_item, parent, false);
		TextView conLabel = (TextView) itemView
				.findViewById(R.id.consignmentlabel);
		TextView timeLabel = (TextView) itemView.findViewById(R.id.timelabel);
		TextView messageLabel = (TextView) itemView
				.findViewById(R.id.messagelabel);

		// Shows the consignment stored with the message when the list was built.
		conLabel.setText(status.getConsignment());
		timeLabel.setText(status.getTime());
		messageLabel.setText(status.getMessage());

		return itemView;
	}

	@Override
	public int compareTo(JobStatus another)
	{
		return 0;
	}
}
