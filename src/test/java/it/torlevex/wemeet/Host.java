package it.torlevex.wemeet;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import eventserver.EventServer;
import it.torlevex.wemeet.database.DatabaseHelper;
import it.torlevex.wemeet.database.models.Event;
import it.torlevex.wemeet.utils.Const;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: the event-server stand-in and Picasso's provider, the main looper,
 * what a screen shows.
 */
public final class Host {
    private static HttpServer server;

    /** Starts the stand-in once, points the app at it and creates Picasso's provider. */
    public static void start() throws IOException {
        if (server == null) server = EventServer.start(0);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Const.Companion.setSERVER_BASE_PATH(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/api/wemeetplus.aspx?");
    }

    /** Runs the main looper, 50 ms at a time, until done holds, for ten seconds at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Stores the stand-in's Winter Gala as the current event, as a configure would. */
    public static Event storeEvent() {
        Event e = new Event();
        e.setTitle("Winter Gala");
        e.setCodS("S100");
        e.setCodE("E100");
        e.setCodA("A100");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).setEvent(e);
        return e;
    }

    public static Intent intent(Class<? extends Activity> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The class of the activity that activity started last. */
    public static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
