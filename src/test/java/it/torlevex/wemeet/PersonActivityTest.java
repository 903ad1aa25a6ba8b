/*
 * Robolectric tests of PersonActivity, which looks up the scanned guest code for the stored event
 * on the local server. A guest of that event is shown and the screen closes itself after five
 * seconds. A guest of another event gets an error screen that a tap closes. With no stored event,
 * a dialog leads back to MainActivity. Both closing paths set RESULT_OK.
 */
package it.torlevex.wemeet;

import static android.os.Looper.getMainLooper;
import static it.torlevex.wemeet.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import it.torlevex.wemeet.activities.PersonActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    private static PersonActivity check(String codP) {
        return Robolectric.buildActivity(PersonActivity.class,
                Host.intent(PersonActivity.class).putExtra("codP", codP)).setup().get();
    }

    @Test
    public void guestOfTheStoredEventIsShownThenClosesAfterFiveSeconds() throws Exception {
        // The lookup depends on the stored event's codes, S100, E100 and A100.
        Host.storeEvent();
        PersonActivity activity = check("P1002");
        Host.idleUntil(() -> activity.findViewById(R.id.name) != null);

        assertEquals("Jonas Weber Germany", text(activity, R.id.name) + " "
                + text(activity, R.id.surname) + " " + text(activity, R.id.country));
        assertFalse(activity.isFinishing());

        // This advances the main looper's clock by five seconds, which runs the delayed finish.
        // The assertFalse above shows that it does not finish earlier.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void guestOfAnotherEventGetsTheErrorScreenClosedByATap() throws Exception {
        Host.storeEvent();
        // EventServer only matches guest lines that follow the matched event's line and come
        // before the next event line. A guest of another event is never reached, so the answer is
        // status 2.
        PersonActivity activity = check("P2001");
        Host.idleUntil(() -> activity.findViewById(R.id.person_view) != null);

        assertNull(activity.findViewById(R.id.name));
        activity.findViewById(R.id.person_view).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withoutStoredEventTheDialogLeadsToTheStart() {
        // No wait is needed here: the dialog is already shown once setup returns.
        PersonActivity activity = check("P1002");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_event_not_configured), Host.message(dialog));
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), Host.started(activity));
    }
}
