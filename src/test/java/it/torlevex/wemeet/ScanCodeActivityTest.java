/*
 * Robolectric tests of ScanCodeActivity in its two modes. Configure mode walks three steps, each
 * needing a scanned code confirmed in a popup, and then opens EventActivity with the three codes.
 * People mode sends each code to PersonActivity for a result and restarts the camera when it
 * returns. The helpers mimic the scanner library: a code arrives only after the preview has
 * stopped. The activity must restart the preview itself, which scanning() checks through the
 * preview's surface holder. Permissions are granted before setup, or answered later in the
 * permission test.
 */
package it.torlevex.wemeet;

import static android.os.Looper.getMainLooper;
import static it.torlevex.wemeet.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;

import it.torlevex.wemeet.activities.EventActivity;
import it.torlevex.wemeet.activities.PersonActivity;
import it.torlevex.wemeet.activities.ScanCodeActivity;
import it.torlevex.wemeet.utils.Const;
import java.time.Duration;
import java.util.Arrays;
import me.dm7.barcodescanner.zxing.ZXingScannerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.INTERNET};

    /**
     * Grants the permissions before the activity is built, so it finds them at startup. The final
     * idle runs whatever setup posted to the main looper.
     */
    private static ActivityController<ScanCodeActivity> controller(String type, boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent intent = Host.intent(ScanCodeActivity.class).putExtra("type", type).putExtra("title", "Winter Gala");
        ActivityController<ScanCodeActivity> controller = Robolectric.buildActivity(ScanCodeActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static ScanCodeActivity scanner(String type, boolean granted) {
        return controller(type, granted).get();
    }

    private static ViewGroup container(Activity activity) {
        return activity.findViewById(R.id.scan_container);
    }

    /**
     * The scanner view is expected as the first and only child of the container.
     */
    private static ZXingScannerView scannerView(Activity activity) {
        return (ZXingScannerView) container(activity).getChildAt(0);
    }

    private static String title(ScanCodeActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** Whether the scanner's camera preview runs, waiting for the next code. */
    private static boolean scanning(Activity activity) {
        // The check counts the preview as running while its surface holder still lists the preview
        // among its callbacks.
        SurfaceView preview = (SurfaceView) scannerView(activity).getChildAt(0);
        return shadowOf(preview).getFakeSurfaceHolder().getCallbacks().contains(preview);
    }

    /** Delivers a code as the scanner library does: the preview stops, then the handler gets it. */
    private static void scan(ScanCodeActivity activity, String code) {
        scannerView(activity).stopCameraPreview();
        // Only the text of the Result is filled. Raw bytes, result points and format stay null.
        activity.handleResult(new Result(code, null, null, null));
    }

    /** Answers the confirm popup, which must show the scanned code. */
    private static void answer(String code, int button) {
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Scanned code: " + code, Host.message(popup));
        popup.findViewById(button).performClick();
        // Gives the main looper 600 ms of clock time, so any delayed work after the answer has run
        // before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void configureKeepsThreeConfirmedCodesThenOpensTheEvent() {
        ScanCodeActivity activity = scanner(Const.Companion.getSCAN_TYPE_CONFIGURE(), true);
        assertTrue(title(activity).contains("step 1"));

        scan(activity, "WRONG");
        // A back press must not dismiss the popup. Only its buttons decide.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // button2, the negative button, rejects the code: the preview resumes and the step stays
        // at 1.
        answer("WRONG", android.R.id.button2);
        assertTrue(scanning(activity));
        assertTrue(title(activity).contains("step 1"));

        scan(activity, "S100");
        // The positive button accepts the code, and the title and description move on to the next
        // step.
        answer("S100", android.R.id.button1);
        assertTrue(scanning(activity));
        assertTrue(title(activity).contains("step 2"));
        assertEquals("CodE", text(activity, R.id.scan_description));

        scan(activity, "E100");
        answer("E100", android.R.id.button1);
        assertTrue(title(activity).contains("step 3"));
        assertEquals("codA", text(activity, R.id.scan_description));

        scan(activity, "A100");
        answer("A100", android.R.id.button1);
        // After the third confirmation, the three codes leave as the extras EventActivityTest's
        // configure() uses.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S100", next.getStringExtra("codS"));
        assertEquals("E100", next.getStringExtra("codE"));
        assertEquals("A100", next.getStringExtra("codA"));
    }

    @Test
    public void peopleModeChecksEachCodeAndResumesAfterIt() {
        ActivityController<ScanCodeActivity> controller = controller(Const.Companion.getSCAN_TYPE_PEOPLE(), true);
        ScanCodeActivity activity = controller.get();
        // In people mode, the title comes from the intent's title extra, and both step texts are
        // hidden.
        assertEquals("Winter Gala", title(activity));
        assertEquals(activity.getString(R.string.barcode_scan), text(activity, R.id.description_post));
        assertEquals(View.GONE, activity.findViewById(R.id.scan_description).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.description_pre).getVisibility());

        scan(activity, "P1001");
        // Each code opens PersonActivity for a result under the extra codP, and the preview stays
        // stopped meanwhile.
        IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PersonActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals("P1001", check.intent.getStringExtra("codP"));
        assertFalse(scanning(activity));

        // The person screen covers the scanner, which stops until the result comes back.
        controller.pause().stop();
        assertFalse(activity.isFinishing());
        // Android's order: restart, then the result is delivered, then resume.
        controller.restart();
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        controller.resume();
        shadowOf(getMainLooper()).idle();
        // A single child shows that resuming reused the scanner view instead of adding a second
        // one.
        assertEquals(1, container(activity).getChildCount());
        assertTrue(scanning(activity));
    }

    @Test
    public void cameraStartsOnceThePermissionIsAnswered() {
        ScanCodeActivity activity = scanner(Const.Companion.getSCAN_TYPE_PEOPLE(), false);
        // Without the permission, no scanner view is added and the camera permission is requested.
        assertEquals(0, container(activity).getChildCount());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The answer must carry the request code the activity used, or the activity would not
        // recognize it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(getMainLooper()).idle();
        assertTrue(container(activity).getChildAt(0) instanceof ZXingScannerView);
    }

    @Test
    public void exitFinishesTheScanner() {
        ScanCodeActivity activity = scanner(Const.Companion.getSCAN_TYPE_PEOPLE(), true);
        shadowOf(activity).clickMenuItem(R.id.exit);
        assertTrue(activity.isFinishing());
    }
}
