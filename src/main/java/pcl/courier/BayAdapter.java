/*
 * Draws one list row per map in rows, for the bay and check screens that fill it. Each getView
 * call inflates a new row layout, writes the barcode and time, and styles the row from the
 * optional flags. The flags are applied in order: checked-out, then warehouse, then unknown. A
 * later flag can overwrite colours set by an earlier one.
 */
package pcl.courier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows come straight from the rows list. Each map needs "barcode" and "time"; "mode",
 * "warehouse" and "unknown" are optional.
 */
public class BayAdapter extends BaseAdapter {

	Context context;

	LayoutInflater inflater;

	ListAdapter adapter;

	/**
	 * Callers add maps here directly and then call notifyDataSetChanged. getCount returns its
	 * size, and getView indexes it by position.
	 */
	ArrayList<Map<String, Object>> rows;

	String[] list;

	public BayAdapter(Context context) {
		this.context = context;
		rows = new ArrayList<Map<String, Object>>();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({"InflateParams","ResourceType","DefaultLocale"})
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is fetched from the context on every call rather than cached.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Map<String, Object> map = rows.get(position);
		// convertView is never reused, so each row starts from the plain layout. A strike-through
		// or colour from one row cannot carry over to another.
		View view = inflater.inflate(R.layout.bay_items, parent, false);

		TextView barcodelabel = (TextView) view.findViewById(R.id.barcodelbl);

		TextView timelabel = (TextView) view.findViewById(R.id.timelabel);
		
		TextView statelabel = (TextView) view.findViewById(R.id.statelbl);
		
		if(map.get("mode") != null) {
			// The stored mode is compared with the boxed Integer 2. A row holding Integer 2
			// matches, but a String "2" would not. A check-in mode leaves the inflated labels
			// unchanged.
			if(map.get("mode").equals(Config.CHECKOUTMODE)) {
				int checkedOutColour = context.getResources().getColor(R.color.checkedOutColour);
				statelabel.setText(R.string.checkedOutLabel);
				barcodelabel.setPaintFlags(barcodelabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				statelabel.setTextColor(checkedOutColour);
				timelabel.setBackgroundColor(checkedOutColour);
			}
		} else {
			statelabel.setText("");
			timelabel.setBackgroundColor(Color.WHITE);
		}

		// entries without these keys (e.g. manifests) are treated as "0"
		if(String.valueOf(map.get("warehouse")).equals("1")){
			 View bayColor = view.findViewById(R.id.bayscan); 
			 bayColor.setBackgroundColor(Color.YELLOW);
		}
		
		// Checked after warehouse, so a row with both flags ends up blue. It also replaces the
		// time background set for a checked-out row.
		if(String.valueOf(map.get("unknown")).equals("1")){
			 View bayColor = view.findViewById(R.id.bayscan); 
			 bayColor.setBackgroundColor(Color.BLUE);
			 barcodelabel.setTextColor(Color.WHITE);
			 timelabel.setTextColor(Color.WHITE);
			 timelabel.setBackgroundColor(Color.BLUE);
		}
		
		// Both keys are required: a missing "barcode" or "time" throws a NullPointerException from
		// toString.
		barcodelabel.setText(map.get("barcode").toString());
		timelabel.setText(map.get("time").toString());

		return view;
	}
}
