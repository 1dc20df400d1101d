/*
 * Builds a summary report of installed apps checked against a fixed list of sensitive permission
 * names. It counts all apps, flagged apps and matching permission entries, and lists the flagged
 * apps by number in their own view. Counting happens in one loop in onCreate. The summary text,
 * with device name, generation time and totals, is written only after the loop because it needs
 * the final counts. A button with id btnDetailedScan opens DetailedScan through onClick.
 */
package sa.es.dm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sa.es.dm.custom.CustomActivity;

public class GoogleClass extends CustomActivity  {

    /**
     * Totals shared between the counting loop and the summary written after it; Flg_Risk is reset
     * per app before its permissions are checked.
     */
    int Number_of_Apps, Number_of_Risky_App, Flg_Risk, Number_of_Risky_Per;



    /**
     * Appends text and colors only that part: the span runs from the length before the append to
     * the length after it. Example: "12" appended after 20 characters is colored from 20 to 22.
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
     * Reads every installed package once and fills three views: a fixed label in textSummaryT,
     * numbered flagged apps, and the summary block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_class);


        TextView textSummaryD = findViewById(R.id.reportSummaryD);
        TextView textSummaryT = findViewById(R.id.reportSummaryT);

        TextView txtRiskyAppsName = findViewById(R.id.riskyAppsName);


        // onClick below handles the button with this id and starts DetailedScan.
        setTouchNClick(R.id.btnDetailedScan);


        Number_of_Apps = 0;
        Number_of_Risky_App = 0;

        // A fixed literal is appended to textSummaryT.
        textSummaryT.append(" Bulbul ");

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);


        // Every entry is counted, including apps whose lookup fails or that request no
        // permissions.
        for (ApplicationInfo packageInfo : packages) {
            Number_of_Apps++;


            // A failed lookup prints a stack trace and the app is neither checked nor listed,
            // though it is already counted.
            try {
                PackageInfo appOption = pm.getPackageInfo(packageInfo.packageName,PackageManager.GET_PERMISSIONS);
                String[] permissions = appOption.requestedPermissions;



                // A null array leaves the app unflagged and adds nothing to the risky counts.
                if (permissions != null) {


                    Flg_Risk = 0;
                    for (int i= 0; i<permissions.length; i++) {

                            // Each matching entry adds one to Number_of_Risky_Per, and one match
                            // is enough to flag the app.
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
                    // Number_of_Risky_App is incremented before the append, so the first flagged
                    // app is written as "1 - Label", the second as "2 - Label".
                    if( Flg_Risk == 1 ){
                        Number_of_Risky_App++;
                        txtRiskyAppsName.append(Number_of_Risky_App+" - "+packageInfo.loadLabel(pm)+"\n");

                    }



                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Double quotes are not pattern letters in SimpleDateFormat, so they appear literally
        // around the formatted timestamp.
        SimpleDateFormat s =   new SimpleDateFormat("\"yyyy-MM-dd HH:mm:ss\"");
        String format = s.format(new Date());



                // The device name from Build.DEVICE and the timestamp are shown in gray after
                // plain labels.
                textSummaryD.append(" Report Generated\n");
                textSummaryD.append(" For: \"");
                appendColoredText(textSummaryD,Build.DEVICE,Color.GRAY);
                textSummaryD.append("\"\n");
                textSummaryD.append(" On: ");
                appendColoredText(textSummaryD,format,Color.GRAY);
                textSummaryD.append("\n");
                textSummaryD.append(" Type: ");
                appendColoredText(textSummaryD,"Google Dangerous Classification",Color.GRAY);

        // The counts are converted with Integer.toString because appendColoredText takes a String.
        textSummaryD.append("\n \n");
                textSummaryD.append(" Apps in your device: ");
                    appendColoredText(textSummaryD,Integer.toString(Number_of_Apps),Color.GRAY);
                textSummaryD.append("\n Risky Apps in your device : ");
                    appendColoredText(textSummaryD,Integer.toString(Number_of_Risky_App),Color.GRAY);
                textSummaryD.append("\n Risky Permission: ");
                    appendColoredText(textSummaryD,Integer.toString(Number_of_Risky_Per),Color.GRAY);
                // The header ends the summary; the names it introduces are in txtRiskyAppsName,
                // filled during the loop.
                textSummaryD.append("\n Risky Applications are: ");




    }

    @Override
    public void onClick(View v) {
        super.onClick(v);



        // Only this button id starts DetailedScan; other clicks get only the superclass handling.
        if(v.getId() == R.id.btnDetailedScan){
            startActivity(new Intent(this, DetailedScan.class));
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the activity, and the superclass still receives the item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
