/*
 * Confirms the launcher intent resolves to MainActivity, and that starting through it shows the
 * calculator's first step with the other three hidden.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.xlabour.hitunghakwaris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsTheFirstStepOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package's launcher entry in the manifest, so this also
        // checks that the entry points at MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the fragment
        // transaction from onCreate has run before the lookup.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(InheritanceFragment.TAG));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scene_page1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scene_page2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scene_page3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scene_page4).getVisibility());
    }
}
