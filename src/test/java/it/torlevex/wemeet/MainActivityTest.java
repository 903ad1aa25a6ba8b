/*
 * Robolectric tests of MainActivity's start decision: with no stored event it offers configure,
 * which opens the scanner in configure mode, and with a stored event it goes straight to
 * EventActivity.
 */
package it.torlevex.wemeet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import it.torlevex.wemeet.activities.EventActivity;
import it.torlevex.wemeet.activities.ScanCodeActivity;
import it.torlevex.wemeet.database.models.Event;
import it.torlevex.wemeet.utils.Const;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutEventConfigureOpensScannerInConfigureMode() {
        // Each Robolectric test starts with a fresh application, so no event is stored here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.configure).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Const.Companion.getSCAN_TYPE_CONFIGURE(), next.getStringExtra("type"));
    }

    @Test
    public void withStoredEventGoesStraightToIt() {
        Host.storeEvent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With an event stored, the start layout with its configure button is never shown, and the
        // stored Event travels on as the serializable extra.
        assertNull(activity.findViewById(R.id.configure));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S100", ((Event) next.getSerializableExtra("event")).getCodS());
    }
}
