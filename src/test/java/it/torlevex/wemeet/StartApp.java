package it.torlevex.wemeet;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (its name keeps it out of the test run): does the host's part, starting
 * the event-server stand-in, pointing the app at it and creating Picasso's provider, then launches
 * MainActivity as the host does and prints what the start screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("Start screen: title \"" + activity.getSupportActionBar().getTitle()
                + "\", button \"" + ((Button) activity.findViewById(R.id.configure)).getText() + "\"");
    }
}
