/*
 * Lists every installed application with its label, package name and requested permissions, both
 * as text appended to a TextView and as strings in a list backing a ListView. onCreate does the
 * whole scan when the activity is created. For each ApplicationInfo from the PackageManager it
 * looks up the package's PackageInfo with permissions and writes the lines. It flags the app when
 * any requested permission is one of four fixed names. notifyDataSetChanged at the end makes the
 * list show what the loop added.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sa.es.dm.custom.CustomActivity;

public class Analyse  extends CustomActivity  {

    /**
     * Flg_Risk acts as a per-app flag shared across loop iterations: it is reset to 0 before an
     * app's permissions are checked and set to 1 on any match.
     */
    int Number_of_Apps, Number_of_Risky_App, Flg_Risk, Number_of_Risky_Per;

    private EditText user;
    private ArrayAdapter<String> adapter;


    private ListView list;
    /**
     * Backing store for adapter: each app adds a separator, a name and a package string, then one
     * string per permission, and a summary string only when flagged.
     */
    private ArrayList<String> arrayList;

    /**
     * Colors only the newly appended text, because the lengths before and after append bound the
     * span and earlier text keeps its color. Example: with "abc" shown, appending "XY" gives start
     * 3 and end 5, so the span covers those two characters. The cast to Spannable holds because
     * TextView.append switches the buffer to an editable one.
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
     * The scan runs synchronously on the main thread while the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.analyse);


        list = findViewById(R.id.list);


        arrayList = new ArrayList<String>();




        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        TextView tw = findViewById(R.id.textView1);

        List<String> testarray = new ArrayList<String>();
        testarray.add("foo");
        testarray.add("bar");

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, testarray);

        list.setAdapter(arrayAdapter);


        // The list ends up bound to this adapter over arrayList, which the loop below fills.
        adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, arrayList);
        list.setAdapter(adapter);


        Number_of_Apps = 0;
        Number_of_Risky_App = 0;
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // The catch below keeps a package that cannot be looked up from stopping the scan; such an
        // app keeps only its separator, name and package lines.
        for (ApplicationInfo packageInfo : packages) {
            Log.d("Application", " Name: " + packageInfo.name + " Package Name: " + packageInfo.packageName);
            tw.append("\n-------------------------------------\n");
            tw.append(" |_Name: " + packageInfo.loadLabel(pm) + "\n");
            tw.append(" |_Package : " + packageInfo.packageName + "\n");

            arrayList.add("\n-------------------------------------\n");
            arrayList.add("|_Name: " + packageInfo.loadLabel(pm) + "\n");
            arrayList.add(" |_Package : " + packageInfo.packageName + "\n");

            try {
                PackageInfo appOption = pm.getPackageInfo(packageInfo.packageName,PackageManager.GET_PERMISSIONS);
                String[] permissions = appOption.requestedPermissions;

                // requestedPermissions is null for an app that requests none, and then neither a
                // total nor a risk marker is written for it.
                if (permissions != null) {

                    // Print each permission name
                    Flg_Risk = 0;
                    int i;
                    // i is declared outside the loop so that afterwards it equals
                    // permissions.length, the total printed below.
                    for (i= 0; i<permissions.length; i++) {
                        Log.d("Permission", permissions[i]);
                        tw.append(" |__: " + permissions[i] + "\n");

                        arrayList.add(" |__: " + permissions[i] + "\n");



                        // One exact match is enough to flag the app; further matches change
                        // nothing.
                        if (permissions[i].equals("android.permission.WRITE_CALL_LOG") ||
                                permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
                                permissions[i].equals("android.permission.READ_CONTACTS") ||
                                permissions[i].equals("android.permission.INTERNET")) {
                            Flg_Risk = 1;
                        }
                    }
                    tw.append("\nTotal Permissions: "+i);
                    if( Flg_Risk == 1 ){
                        appendColoredText(tw,". |* Risky App", Color.RED);

                        // Unlike the TextView, the list gets the total line only for flagged apps.
                        arrayList.add("\nTotal Permissions: " + i + ". |* Risky App");

                    }


                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        // The adapter is notified once, after all strings were added.
        adapter.notifyDataSetChanged();


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen; the item is still passed to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
