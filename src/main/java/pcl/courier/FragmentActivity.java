/*
 * An empty Activity subclass that adds no behaviour of its own.
 */
package pcl.courier;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
