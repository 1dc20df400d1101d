/*
 * Scans installed apps in two passes against four permission names. The first pass counts all
 * apps, flagged apps and matching permission entries. Those totals are then written as a header.
 * The second pass lists each app's label, package, permissions and total, with a red marker on
 * flagged ones. The totals must appear above the details in a single append-only TextView and are
 * only known after every app has been checked, which is why there are two passes. Each package's
 * PackageInfo is fetched in both passes.
 */
package sa.es.dm;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sa.es.dm.custom.CustomActivity;

public class Scan extends CustomActivity  {

    int Number_of_Apps, Number_of_Risky_App, Flg_Risk, Number_of_Risky_Per;
    /**
     * Set invisible in onCreate.
     */
    ImageView myImgView;//For hidden image view
    private EditText user;

    /**
     * Colors just the appended text by spanning from the old length to the new one. Example: "abc"
     * plus ". |* Risky App" spans 3 to 17. append switches the buffer to an editable one, so the
     * Spannable cast holds.
     */
    public static void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();
        Spannable spannableText = (Spannable) tv.getText();
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        spannableText.setSpan(fcs, start, end, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);


        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        TextView tw = findViewById(R.id.textView1);

        myImgView = findViewById(R.id.imageViewTryAgainImage);

        myImgView.setVisibility(myImgView.INVISIBLE); //Make invisible on creation

        Number_of_Apps = 0;
        Number_of_Risky_App = 0;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // First pass: counting only, with nothing written to the screen.
        for (ApplicationInfo packageInfo : packages) {
            Number_of_Apps++;
            try {
                PackageInfo appOption = pm.getPackageInfo(packageInfo.packageName,PackageManager.GET_PERMISSIONS);
                String[] AppPermissions = appOption.requestedPermissions;

                if (AppPermissions != null) {
                    Flg_Risk = 0;
                    for (int i= 0; i<AppPermissions.length; i++) {
                        if (AppPermissions[i].equals("android.permission.WRITE_CALL_LOG") ||
                                AppPermissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                                AppPermissions[i].equals("android.permission.READ_CONTACTS") ||
                                AppPermissions[i].equals("android.permission.INTERNET")) {
                            // Counts entries, not apps: one app with INTERNET and READ_CONTACTS
                            // adds 2 here but only 1 to Number_of_Risky_App.
                            Number_of_Risky_Per++;
                            Flg_Risk = 1;
                        }
                    }
                    if( Flg_Risk == 1 ) {
                        Number_of_Risky_App++;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An app that fails lookup is still counted in Number_of_Apps but never checked.
                e.printStackTrace();
            }

        }
        // Written after the first pass so the header shows the final totals.
        tw.append("\n Number of Apps in your mobile: "+Number_of_Apps +"\n Number of Risky App : "+Number_of_Risky_App+"\n Number of Risky Permission: "+Number_of_Risky_Per+"\n");


        // Second pass over the same list; it writes the details below the header.
        for (ApplicationInfo packageInfo : packages) {
            Log.d("Application", " Name: " + packageInfo.name + " Package Name: " + packageInfo.packageName);
            tw.append("\n-------------------------------------\n");
            tw.append(" |_Name: " + packageInfo.loadLabel(pm) + "\n");
            tw.append(" |_Package : " + packageInfo.packageName + "\n");


            try {
                PackageInfo appOption = pm.getPackageInfo(packageInfo.packageName,PackageManager.GET_PERMISSIONS);
                String[] AppPermissions = appOption.requestedPermissions;

                if (AppPermissions != null) {
                    // Recomputed with the same four names as the first pass, so the red markers
                    // match the counted risky apps.
                    Flg_Risk = 0;
                    int i;
                    for (i= 0; i<AppPermissions.length; i++)
                    {
                        Log.d("Permission", AppPermissions[i]);
                        tw.append(" |__: " + AppPermissions[i] + "\n");
                        if (AppPermissions[i].equals("android.permission.WRITE_CALL_LOG") ||
                                AppPermissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                                AppPermissions[i].equals("android.permission.READ_CONTACTS") ||
                                AppPermissions[i].equals("android.permission.INTERNET")) {
                            Flg_Risk = 1;
                        }
                    }
                    // i equals AppPermissions.length once the loop ends, giving the printed total.
                    tw.append("\nTotal Permissions: "+i);
                    if( Flg_Risk == 1 ) {
                        appendColoredText(tw, ". |* Risky App", Color.RED);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

    }


}
