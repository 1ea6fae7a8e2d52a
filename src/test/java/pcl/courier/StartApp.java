package pcl.courier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): opens the app from its launcher under Robolectric against the
 * dispatch server replacement and prints the screen it reaches. With -Duser.login and -Dpassword it logs
 * in on the login screen and prints the job list. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHost {

	@Test
	public void launch() {
		start();
		print(login);
		String user = System.getProperty("user.login", "");
		if (user.isEmpty())
			return;
		enter(user, System.getProperty("password", ""));
		long end = System.currentTimeMillis() + 10000;
		while (main.getListView().getCount() == 0 && System.currentTimeMillis() < end)
			idle();
		print(main);
	}

	private void print(Activity screen) {
		StringBuilder text = new StringBuilder();
		texts(screen.getWindow().getDecorView(), text);
		System.out.println("== Screen: " + screen.getClass().getSimpleName() + " ==\n" + text);
	}

	private void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append("  ").append(((TextView) view).getText()).append('\n');
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++)
				texts(list.getAdapter().getView(i, null, list), text.append("  --\n"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
		}
	}
}
