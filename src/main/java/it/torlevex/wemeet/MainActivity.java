/*
 * Decides the launch screen from stored state. When the database reports a current event, it opens
 * EventActivity with that event. Otherwise it shows the main layout, whose configure button starts
 * ScanCodeActivity in configuration mode.
 */
package it.torlevex.wemeet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import it.torlevex.wemeet.activities.EventActivity;
import it.torlevex.wemeet.activities.ScanCodeActivity;
import it.torlevex.wemeet.database.DatabaseHelper;
import it.torlevex.wemeet.database.models.Event;
import it.torlevex.wemeet.utils.Const;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A new DatabaseHelper is built on each creation, so the check runs every time this
        // activity is recreated.
        Event currentEvent = new DatabaseHelper(this).getCurrentEvent();

        if(currentEvent==null) {
            setContentView(R.layout.activity_main);

            findViewById(R.id.configure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, ScanCodeActivity.class);
                    i.putExtra("type", Const.Companion.getSCAN_TYPE_CONFIGURE());
                    startActivity(i);
                }
            });
        }else{
            // No content view is set on this branch; this activity stays underneath EventActivity
            // without its own layout.
            Intent i = new Intent(MainActivity.this, EventActivity.class);
            i.putExtra("event", currentEvent);
            startActivity(i);
        }


    }

    @Override
    public void onBackPressed(){
        //Avoid to go back
    }
}
