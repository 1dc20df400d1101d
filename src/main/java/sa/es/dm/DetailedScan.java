/*
 * Writes a per-app report of installed applications: each label, each requested permission and the
 * permission total. A red "Risky App" marker is added when any permission is in a fixed list of
 * names covering calendar, contacts, camera, location, microphone, phone, sensors, SMS, storage
 * and internet. onCreate gets the installed list from the PackageManager, then each package's
 * requested permissions, and appends everything to one TextView. Apps whose permission array is
 * null get a gray note instead. Matching entries are also tallied in Number_of_Risky_Per across
 * all apps.
 */
package sa.es.dm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.List;

import sa.es.dm.custom.CustomActivity;

public class DetailedScan extends CustomActivity  {

    /**
     * Number_of_Risky_Per starts at Java's default 0 and grows by one per matching permission
     * entry over all apps. Flg_Risk is only a per-app flag.
     */
    int Number_of_Apps, Number_of_Risky_App, Flg_Risk, Number_of_Risky_Per;



    /**
     * Measures the text length before and after appending, so the color span covers exactly the
     * new text. Example: 10 characters shown plus "  Risky App" gives a span from 10 to 21. append
     * makes the buffer editable, which is why the Spannable cast succeeds.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();
        Spannable spannableText = (Spannable) tv.getText();
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        spannableText.setSpan(fcs, start, end, 0);
    }


    /**
     * All scanning happens here, synchronously, before the screen can be used.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_scan);


        TextView tw = findViewById(R.id.textView1);

        TextView textSummaryD = findViewById(R.id.reportSummaryD);

        Number_of_Apps = 0;
        Number_of_Risky_App = 0;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);


        // Each installed app produces a separator and its label before its permissions are looked
        // up.
        for (ApplicationInfo packageInfo : packages) {
            tw.append("\n-------------------------------------\n");
            tw.append(" Name: " + packageInfo.loadLabel(pm) + "\n");


            // A NameNotFoundException only prints a stack trace, so that app shows just its label
            // and the scan continues.
            try {
                PackageInfo appOption = pm.getPackageInfo(packageInfo.packageName,PackageManager.GET_PERMISSIONS);
                String[] permissions = appOption.requestedPermissions;



                // A null array gets the gray note. A non-null empty array prints "Total
                // Permissions: 0" with no marker.
                if (permissions != null) {


                    Flg_Risk = 0;
                    // Declared outside the loop so that, once the loop ends, i holds the
                    // permission count shown in the total.
                    int i;
                    for (i= 0; i<permissions.length; i++) {
                        Log.d("Permission", permissions[i]);
                        tw.append(" " + permissions[i] + "\n");

                            // Every matching entry counts, so an app asking for both location
                            // permissions adds 2 to Number_of_Risky_Per but is still flagged once.
                            if (    permissions[i].equals("android.permission.READ_CALENDAR") ||
                                permissions[i].equals("android.permission.WRITE_CALENDAR") ||

                                permissions[i].equals("android.permission.READ_CONTACTS") ||
                                permissions[i].equals("android.permission.CAMERA") ||
                                permissions[i].equals("android.permission.READ_CONTACTS") ||
                                permissions[i].equals("android.permission.WRITE_CONTACTS") ||
                                permissions[i].equals("android.permission.GET_ACCOUNTS") ||

                                permissions[i].equals("android.permission.ACCESS_FINE_LOCATION") ||
                                permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION") ||

                                permissions[i].equals("android.permission.RECORD_AUDIO") ||

                                permissions[i].equals("android.permission.READ_PHONE_STATE") ||
                                permissions[i].equals("android.permission.READ_PHONE_NUMBERS") ||
                                permissions[i].equals("android.permission.CALL_PHONE") ||
                                permissions[i].equals("android.permission.ANSWER_PHONE_CALLS") ||
                                permissions[i].equals("android.permission.READ_CALL_LOG") ||
                                permissions[i].equals("android.permission.WRITE_CALL_LOG") ||
                                permissions[i].equals("com.android.voicemail.permission.ADD_VOICEMAIL") ||
                                permissions[i].equals("android.permission.USE_SIP") ||
                                permissions[i].equals("android.permission.PROCESS_OUTGOING_CALLS") ||

                                permissions[i].equals("android.permission.BODY_SENSORS") ||

                                permissions[i].equals("android.permission.SEND_SMS") ||
                                permissions[i].equals("android.permission.RECEIVE_SMS") ||
                                permissions[i].equals("android.permission.READ_SMS") ||
                                permissions[i].equals("android.permission.RECEIVE_WAP_PUSH") ||
                                permissions[i].equals("android.permission.RECEIVE_MMS") ||

                                permissions[i].equals("android.permission.READ_EXTERNAL_STORAGE") ||
                                permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                                permissions[i].equals("android.permission.INTERNET")) {
                            Number_of_Risky_Per = Number_of_Risky_Per + 1;
                            Flg_Risk = 1;
                        }

                    }
                    // No line break follows the total, so the marker appended next sits on the
                    // same line.
                    tw.append("\nTotal Permissions: "+i);
                    if( Flg_Risk == 1 ){
                        appendColoredText(tw,"  Risky App",Color.RED);

                    }



                }
                else
                {
                    appendColoredText(tw," No Dangerous Permission Required",Color.GRAY);

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }



    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
