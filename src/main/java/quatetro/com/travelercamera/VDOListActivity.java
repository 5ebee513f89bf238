/*
 * Lists the .mp4 recordings in the configured output folder with each file's size, duration and
 * image path, and offers a menu action that deletes everything in that folder. Each onResume calls
 * getData, which reads the folder from shared preferences and has getRowDetails fill four static
 * arrays, then passes those arrays to LoadArrayAdapter for the ListView. Tapping a row only shows
 * a toast and fades in a progress overlay for about two seconds through ProgressOverlayTask. The
 * clear action reuses the static path set by the last getData, so it depends on onResume having
 * run first.
 */
package quatetro.com.travelercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements the item click interface itself, but onResume gives the ListView its own anonymous
 * listener, so row taps are routed there.
 */
public class VDOListActivity extends Activity implements AdapterView.OnItemClickListener{
    //AdapterView = for Bind the data
    // AdapterView.OnItemClickListener: for Listen the Select which state
    private static String[] listFiles;                  //Array to keep filename
    /**
     * These arrays line up with listFiles by index, so index i in each describes the same file,
     * and all four are rebuilt at length filecount on every scan.
     */
    private static String[] listFileSize;               //Array to keep file size
    private static String[] listDuration;               //Array to keep video duration
    private static String[] listImg;                    //Array to keep image path
    /**
     * Set by getData and reused by the clear action; file names are appended to it with no
     * separator, so it must already end with one.
     */
    private static String path;                         //path of the file directory
    private static  int filecount;                      //File count
    private  Tracker mTracker;                          //google tracking
    private AlphaAnimation inAnimation;
    private AlphaAnimation outAnimation;
    /**
     * Overlay that ProgressOverlayTask fades in and hides; it is looked up once in onCreate.
     */
    private FrameLayout progressBarHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the layout is inflated into a
        // window without a status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vdolist);
        progressBarHolder = findViewById(R.id.progressBarHolder);

        AdView mAdView = findViewById(R.id.adViewListView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //send screen name to google
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        sendScreenImageName();
    }//End onCreate(Bundle savedInstanceState)

    @Override
    protected void onStop() {
        super.onStop();
    }//end onStop()

    /**Send screen name information to google tracking*/
    private void sendScreenImageName() {
        mTracker.setScreenName("VDOListActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }//end sendScreenImageName()
    /**
     * Keeps files whose lower-cased name ends with extension, so "CLIP.MP4" still matches ".mp4",
     * and fills the static arrays in the sorted order.
     */
    private  void getRowDetails(String path,final String extension){
        Common com=new Common();
        File f = new File(path);
        File[] files = f.listFiles(new FilenameFilter() {
             public boolean accept(File dir, String name) {
                 return name.toLowerCase().endsWith(extension);
             }
         } );
        if (files != null) {
            // File.compareTo compares pathnames as text, so the reversed order puts "b.mp4" before
            // "a.mp4" and "9.mp4" before "10.mp4".
            Arrays.sort(files, Collections.reverseOrder());
        }
        try{
            // listFiles returns null when the path is not a readable directory; reading length
            // then throws, the catch sets filecount to 0, and the list shows no rows.
            filecount=files.length;
        }catch(Exception ex){
            ex.printStackTrace();
            filecount=0;
        }

        listFiles=new String[filecount];
        listFileSize=new String[filecount];
        listDuration=new String[filecount];
        listImg=new String[filecount];
        for (int i = 0; i < filecount; i++) {
            listFiles[i]=files[i].getName();
            // The size text is requested in the "MB" unit, and the duration lookup gets this
            // activity as its context.
            listFileSize[i]=com.getFileSize(path+files[i].getName(), "MB");
            listDuration[i]=com.getDurationOfVideoFile(this, path + files[i].getName());
            // The image path is the full video path itself, so the adapter is given the video file
            // for each row's picture.
            listImg[i]=path + files[i].getName();
        }
    }//end getRowDetails(String path)

    private void getData(){
        SharedPreferences sharedprefer=getSharedPreferences("OnTheRodeCameraPreference", MODE_PRIVATE);
        Common c=new Common();
        // Storage choice 1 is used when the "OutputStorage" preference has never been saved.
        path=c.getOutputPath(sharedprefer.getInt("OutputStorage", 1));
        getRowDetails(path,".mp4");

        //Show file count and free disk space
        TextView txtfreedisk=findViewById(R.id.txtdiskspace);
        String txt="";
        // Builds the label from resource strings, for example the file-count text followed by "
        // (3)" and a newline when three recordings were found.
        txt=txt+getResources().getString(R.string.txtfilecount)+" ("+filecount+")"+"\n";
        txt=txt+getResources().getString(R.string.txtfreespace)+" ";
        txt=txt+getResources().getString(R.string.txtfreespaceinternal)+" ("+c.formatSize(c.getAvailableInternalMemorySize())+") ";
        txt=txt+getResources().getString(R.string.txtfreespaceexternal)+" ("+c.formatSize(c.getAvailableExternalMemorySize())+")";
        txtfreedisk.setText(txt);
    }//end getData()

    /**Function to delete All files for clear history, including subdirectories
     * @param dir File directory */
    public void clearAllVDOList(File dir) {
        // Deletes every entry, not only .mp4 files; subfolders are emptied first because a
        // directory delete only succeeds once it has no children.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                clearAllVDOList(file);
            }
            file.delete();
        }
    }//end clearAllVDOList()

    //Sort name on ascending
    private void sortAscending(String[] sortname) {
        List<String> sortedList = Arrays.asList(sortname);
        Collections.sort(sortedList);
        sortname = (String[]) sortedList.toArray();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getData must run before the adapter is built, since the adapter takes the static arrays
        // that getData refills.
        getData();
        //list function
        LoadArrayAdapter adapter=new LoadArrayAdapter(this,listFiles, listFileSize,listDuration,listImg);
        ListView lv=findViewById(R.id.listView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadProgressBar();
            }//end onItemClick
        });
    }//end onResume

    public void loadProgressBar(){
        //For show Progress bar while click on listview
        Toast.makeText(this, "Click Item", Toast.LENGTH_LONG).show();
        // The task fades the overlay in on the UI thread, waits off it and then hides the overlay.
        new ProgressOverlayTask().execute();
    }//end loadProgressBar();

    private class ProgressOverlayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Two one-second sleeps keep the overlay visible for about two seconds.
                for(int i=0;i<2;i++) {
                    TimeUnit.SECONDS.sleep(1);
                }//end for(int i=0;i<2;i++)
            }catch(InterruptedException e) {
                e.printStackTrace();
            }//end try {

            return null;
        }//end doInBackground(Void... params)

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Fades from transparent to opaque over 100 ms; fillAfter keeps the final opaque state
            // once the animation ends.
            inAnimation = new AlphaAnimation(0f, 1f);
            inAnimation.setDuration(100);
            inAnimation.setFillAfter(true);
            progressBarHolder.setAnimation(inAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            progressBarHolder.startAnimation(inAnimation);
        }//end onPreExecute()

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            outAnimation = new AlphaAnimation(1f, 0f);
            outAnimation.setDuration(100);
            progressBarHolder.setAnimation(outAnimation);
            // Visibility becomes GONE right after the fade-out is assigned, so the overlay
            // disappears as soon as the background wait ends.
            progressBarHolder.setVisibility(View.GONE);
        }//end onPostExecute(Void aVoid)

    }//end ProgressOverlayTask

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vdolist, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }//end  onCreateOptionsMenu(Menu menu)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value=false;
        int id = item.getItemId();

        // The clear action only opens a confirmation dialog here; the deletion runs in the Yes
        // handler.
        if(id== R.id.action_clear_vdolist){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_confirm_dialog)
                    .setMessage(R.string.dialog_msg_clear_hist)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        //Register event to google
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("On Click")
                                .setAction("Click Button")
                                .setLabel("VDOListActivity: Clear all history files")
                                .setValue(1).build());

                        // Uses the path from the last getData, then closes the activity after the
                        // toast; if any step throws, the trace is printed and the activity stays
                        // open.
                        clearAllVDOList(new File(path));
                        Toast.makeText(VDOListActivity.this, getResources().getString(R.string.txtallhistorycleaned), Toast.LENGTH_LONG).show();
                        finish();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }//end onClick
                    } //)end OnClickListener() {
                    ) //end setPositiveButton
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }); //end
            alertDialog.show();
            value=true;
        }//end if(id==R.id.action_clear_vdolist)
        else{
            // Any other menu item is passed to the framework's default handling, and its result is
            // returned.
            value= super.onOptionsItemSelected(item);
        }

        return value;
    }//end onOptionsItemSelected(MenuItem item)
}//end class
