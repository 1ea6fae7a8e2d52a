package pcl.courier;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the list screens: the screen layout's ListView @android:id/list, found after
 * CourierActivity.setContentView has wrapped the layout in the drawer. Row clicks reach
 * onListItemClick.
 */
public class CourierListActivity extends CourierActivity {

	private ListView m_courierList = null;

	public ListView getListView() {
		if (m_courierList == null) {
			m_courierList = (ListView) findViewById(android.R.id.list);
			if (m_courierList != null) {
				m_courierList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onListItemClick((ListView) parent, view, position, id);
					}
				});
			}
		}
		return m_courierList;
	}

	public void setListAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
	}
}
