/*
 * Adds a checkbox to each row of a SimpleAdapter list and keeps each row's checked state by
 * position, so recycled row views show the right state. Checkbox changes are also copied to the
 * job at the same index in the displayed job list, as selected 1 or 0.
 */
package pcl.courier;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

class AddressAdapter extends SimpleAdapter implements CheckBox.OnCheckedChangeListener 
{
	private SparseBooleanArray mCheckStates;
	
	public AddressAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mCheckStates = new SparseBooleanArray(data.size());
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		
		CheckBox cb = (CheckBox) row.findViewById(R.id.checkBox);
		// The tag is set before setChecked, so any callback fired while restoring the state writes
		// to this row's position and not to the recycled view's old one.
		cb.setTag(position);
		cb.setChecked(mCheckStates.get(position, false));
		cb.setOnCheckedChangeListener(this);
		
		return row;
	}
	
	public boolean isChecked(int position) {
	    return mCheckStates.get(position, false);
	}

	public void setChecked(int position, boolean isChecked)
	{
	     mCheckStates.put(position, isChecked);
	     // Redraws the list so the visible checkboxes pick up the new state.
	     this.notifyDataSetChanged();
	}

	public void toggle(int position)
	{
	     setChecked(position, !isChecked(position));
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		try
		{
			// The row position comes from the tag set in getView. A job index that does not exist
			// throws, and the error is only logged.
			mCheckStates.put((Integer) buttonView.getTag(), isChecked);

			// mirror the check state onto the matching job of the displayed job list
			if (isChecked) {
				AddressViewEdit.getDisplayedJobList().getJobs().get((Integer) buttonView.getTag()).setSelected(1);
			} else {
				AddressViewEdit.getDisplayedJobList().getJobs().get((Integer) buttonView.getTag()).setSelected(0);
			}

		} catch (Exception ex)
		{ 
			ex.printStackTrace();
		}
	}
	
}
