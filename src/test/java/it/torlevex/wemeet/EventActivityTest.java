/*
 * Robolectric tests of EventActivity against the local event server that Host starts before each
 * test. Three codes in the intent make the activity fetch the event, store it and show it, or show
 * a wrong-event dialog whose button leads back to MainActivity. An Event passed whole is shown as
 * is, and its screen offers the guest scanner and deconfiguring. Server replies and Picasso image
 * loads arrive asynchronously, so those tests poll the main looper with Host.idleUntil rather than
 * idling once.
 */
package it.torlevex.wemeet;

import static android.os.Looper.getMainLooper;
import static it.torlevex.wemeet.Host.started;
import static it.torlevex.wemeet.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import it.torlevex.wemeet.activities.EventActivity;
import it.torlevex.wemeet.activities.ScanCodeActivity;
import it.torlevex.wemeet.database.DatabaseHelper;
import it.torlevex.wemeet.database.models.Event;
import it.torlevex.wemeet.utils.Const;
import java.net.ServerSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    /**
     * Runs before every test. It reuses the one server but sets the base path again, which also
     * undoes the closed-port path the error test leaves behind.
     */
    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    /**
     * Sends the codes as three separate extras, the same names ScanCodeActivity puts on its intent
     * after the third confirmed scan.
     */
    private static EventActivity configure(String codS, String codE, String codA) {
        Intent intent = Host.intent(EventActivity.class)
                .putExtra("codS", codS).putExtra("codE", codE).putExtra("codA", codA);
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    private static EventActivity show(Event event) {
        Intent intent = Host.intent(EventActivity.class).putExtra("event", event);
        return Robolectric.buildActivity(EventActivity.class, intent).setup().get();
    }

    @Test
    public void knownCodesFetchStoreAndShowTheEvent() throws Exception {
        EventActivity activity = configure("S200", "E200", "A200");
        ImageView photo = activity.findViewById(R.id.photo);
        ImageView sponsor = activity.findViewById(R.id.sponsor);
        // Picasso loads both images off the main thread, so this polls until both drawables are
        // set. After ten seconds idleUntil gives up, and the assertion below then reports the
        // failure instead of the test hanging.
        Host.idleUntil(() -> photo.getDrawable() != null && sponsor.getDrawable() != null);

        assertEquals("Spring Forum", text(activity, R.id.title));
        assertEquals("2027-04-02 09:00", text(activity, R.id.start_date));
        assertEquals("2027-04-02 18:00", text(activity, R.id.end_date));
        assertEquals("Italy", text(activity, R.id.country));
        assertTrue(photo.getDrawable() != null && sponsor.getDrawable() != null);

        // A fresh helper reads back what the activity saved. Joining five fields with | lets one
        // assertion show every mismatch at once.
        Event stored = new DatabaseHelper(activity).getCurrentEvent();
        assertEquals("Spring Forum|Acme|S200|E200|A200", String.join("|", stored.getTitle(),
                stored.getSponsor(), stored.getCodS(), stored.getCodE(), stored.getCodA()));
    }

    @Test
    public void unknownCodesOrNoServerStoreNothingAndTheErrorLeadsToTheStart() throws Exception {
        EventActivity activity = configure("S100", "E100", "A200");
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_wrong_event), Host.message(dialog));
        assertNull(new DatabaseHelper(activity).getCurrentEvent());

        // button1 is the dialog's positive button. Idling the main looper runs any work the click
        // posted before the started activity is read.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started(activity));

        // Binding port 0 picks a free port, and the try block closes it again, so a request there
        // is refused. RequestHandler catches that and yields null, which must end in the same
        // error as unknown codes.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Const.Companion.setSERVER_BASE_PATH("http://127.0.0.1:" + closedPort + "/api/wemeetplus.aspx?");
        activity = configure("S200", "E200", "A200");
        // Waits for a dialog other than the first one, that is, the one this second activity
        // raises.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertEquals(activity.getString(R.string.error_wrong_event), Host.message(ShadowDialog.getLatestDialog()));
        assertNull(new DatabaseHelper(activity).getCurrentEvent());
    }

    @Test
    public void givenEventIsShownAndScanOpensThePeopleScanner() {
        EventActivity activity = show(Host.storeEvent());
        assertEquals("Winter Gala", text(activity, R.id.title));

        activity.findViewById(R.id.scan).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Const.Companion.getSCAN_TYPE_PEOPLE(), next.getStringExtra("type"));
        assertEquals("Winter Gala", next.getStringExtra("title"));
    }

    @Test
    public void deconfigureDeletesTheEventAndRestarts() {
        EventActivity activity = show(Host.storeEvent());
        shadowOf(activity).clickMenuItem(R.id.deconfigure);

        assertNull(new DatabaseHelper(activity).getCurrentEvent());
        assertEquals(MainActivity.class.getName(), started(activity));
    }
}
