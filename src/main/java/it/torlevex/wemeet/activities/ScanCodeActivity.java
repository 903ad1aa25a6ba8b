/*
 * Runs a barcode scanner in one of two modes, chosen by the "type" extra. In configuration mode,
 * each scan is confirmed in a popup and then stored in codS, codE and codA in turn, following the
 * step counter; after the third scan all three go to EventActivity. In the other mode, each scan
 * opens PersonActivity for a result, and scanning resumes when it returns RESULT_OK. The camera
 * view is created in onStart after the permission check and removed in onStop, which also finishes
 * the activity unless PersonActivity is open.
 */
package it.torlevex.wemeet.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import it.torlevex.wemeet.R;
import it.torlevex.wemeet.utils.Const;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    private ZXingScannerView mScannerView;
    private static final int REQUEST_CAMERA = 1;
    private ActionBar actionBar;
    /**
     * Configuration step from 1 to 3. It selects the field to fill and is shown in the title
     * through the {{step}} placeholder.
     */
    private int step=1;
    private TextView description;
    private String codS="";
    private String codE="";
    private String codA="";
    /**
     * Request code used to recognise the PersonActivity result in onActivityResult.
     */
    private int CODE_SCAN_PEOPLE=101;
    ProgressDialog progress;
    private String  mode="";
    /**
     * True while PersonActivity is open for a result, so that onStop does not finish this
     * activity.
     */
    private boolean personOpen=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        // Callers must supply the "type" extra: mode.equals here and in handleResult would throw
        // if it were null.
        mode=getIntent().getStringExtra("type");
        actionBar=getSupportActionBar();
        description=findViewById(R.id.scan_description);

        if(mode.equals(Const.Companion.getSCAN_TYPE_CONFIGURE())){
            actionBar.setTitle(getString(R.string.configure).replace("{{step}}","1"));

        }else{
            // In the non-configuration mode, the caller's "title" extra becomes the title, and
            // both description views are hidden.
            actionBar.setTitle(getIntent().getStringExtra("title"));
            ((TextView)findViewById(R.id.description_post)).setText(getString(R.string.barcode_scan));
            description.setVisibility(View.GONE);
            findViewById(R.id.description_pre).setVisibility(View.GONE);

        }



        initLoader();
    }

    @Override
    public void onStart(){
        super.onStart();
        // The camera is started from onStart, not onCreate, because onStop removes the scanner
        // view and it must be rebuilt when the activity comes back.
        askForPermissions();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mScannerView = null;
    }

    @Override
    public void onBackPressed(){

    }

    /**
     * Each call creates a new scanner view and appends it to scan_container, and the activity
     * becomes its result handler.
     */
    private void startCamera(){
        //Start the barcode scanner plugin
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        LinearLayout v=findViewById(R.id.scan_container);
        v.addView(mScannerView);
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          //Start camera

    }

    /**
     * The scanner delivers one result and then pauses, so this must be called before the next
     * scan. It needs mScannerView to be non-null.
     */
    private void resetCamera(){
        //resume scanning
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Runs half a second later, after step has already been incremented. For example, after step 1
     * is confirmed, step is 2 when this runs, so the title shows 2 and the description shows
     * "CodE".
     */
    private void waitAndResetCamera(final String code){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                resetCamera();
                actionBar.setTitle(getString(R.string.configure).replace("{{step}}",step+""));
                description.setText(code);
                progress.cancel();
            }
        }, 500);  //Half a second before the toolbar resets
    }

    @Override
    public void handleResult(Result rawResult) {

        String result = rawResult.getText();

        // Configuration scans need confirmation first; other scans go straight to PersonActivity.
        if(mode.equals(Const.Companion.getSCAN_TYPE_CONFIGURE())) {
            showConfirmPopup(result);
        }else{
            handleScanResult(result);
        }
    }

    @Override
    protected void onStop(){
        super.onStop();

        if(mScannerView!=null) {
            mScannerView.stopCameraPreview();
            mScannerView.stopCamera();   // Stop camera
            // onStart adds a new scanner view, so the stopped one is removed.
            ((LinearLayout) findViewById(R.id.scan_container)).removeView(mScannerView);
        }
        // The activity is finished whenever it stops, after the camera is released, unless
        // PersonActivity is open for a result.
        if(!personOpen)
            finish();
    }


    /**
     * Used to make sure the user made a good scan of the barcode (or QRCode)
     * @param result
     */
    private void showConfirmPopup(final String result){

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage("Scanned code: "+result);
        b.setCancelable(false);

        b.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
                // The loader stays up until waitAndResetCamera or step 3 of
                // handleConfigurationResult cancels it.
                progress.show();
                handleConfigurationResult(result);


            }
        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Cancel leaves step unchanged, so the next scan refills the same field.
                resetCamera();
            }
        });
        AlertDialog alert = b.create();
        // Neither back nor touching outside dismisses the popup. Cancel resumes scanning for the same step.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * This method is used to ask permissions to user for the device across all the android versions
     */
    public void askForPermissions() {
        // Below Android M, permissions are granted at install, so the camera starts at once. From
        // M on, a missing camera or internet grant triggers a request for both permissions; the
        // two branches differ only in order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                    requestPermissions(new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.INTERNET
                    }, REQUEST_CAMERA);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.INTERNET,
                            android.Manifest.permission.CAMERA

                    }, REQUEST_CAMERA);

                }
            } else {
                startCamera();
            }
        } else {
            startCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // The camera is started once the permission dialog returns, without grantResults being
            // read.
            case REQUEST_CAMERA: {
                startCamera();
                break;

            }
        }
    }

    private void initLoader(){
        // Not cancellable by the user; it is shown only from the Confirm button.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
    }

    private void handleConfigurationResult(String result){
        // Each confirmed scan fills the field for the current step, then step is incremented at
        // the end.
        switch(step){
            case 1:
                codS=result;
                waitAndResetCamera("CodE");
            break;
            case 2:
                codE=result;
                waitAndResetCamera("codA");
            break;
            case 3:
                // On the last step the camera is stopped and the view is dropped, so onStop skips
                // its stop-and-remove block. Since personOpen is false, onStop then finishes this
                // activity once EventActivity covers it.
                codA=result;
                progress.cancel();
                if(mScannerView!=null)
                    mScannerView.stopCamera();

                mScannerView=null;
                Intent i = new Intent(this, EventActivity.class);
                i.putExtra("codS",codS);
                i.putExtra("codE",codE);
                i.putExtra("codA",codA);
                startActivity(i);
            break;
        }

        // This also runs after step 3, leaving step at 4, which no case handles.
        step++;
    }

    private void handleScanResult(String result){
        progress.cancel();

        Intent i = new Intent(this, PersonActivity.class);
        i.putExtra("codP",result);
        // Set before launching, so that the onStop triggered when PersonActivity covers this
        // screen does not finish it.
        personOpen=true;
        startActivityForResult(i, CODE_SCAN_PEOPLE);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // personOpen is cleared for any result code, but only RESULT_OK resumes the preview
        // through resetCamera.
        if (requestCode == CODE_SCAN_PEOPLE)
            personOpen=false;

        if (resultCode == RESULT_OK && requestCode == CODE_SCAN_PEOPLE)
        {
            resetCamera();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The scan_menu resource supplies the exit item handled below.
        inflater.inflate(R.menu.scan_menu, menu);//Menu Resource, Menu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal = true;

        switch (item.getItemId()) {
            case R.id.exit:
                finish();
                break;
            // Unhandled items return false, so the framework's default handling can process them.
            default:
                retVal = false;
                break;
        }

        return retVal;
    }
}
