/*
 * Shows a fixed list of three strings in a ListView, bound through a simple_list_item_1
 * ArrayAdapter in onCreate.
 */
package sa.es.dm;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sa.es.dm.custom.CustomActivity;

public class UserList extends CustomActivity  {

    int Number_of_Apps, Number_of_Risky_App, Flg_Risk, Number_of_Risky_Per;

    private EditText user;
    private ArrayAdapter<String> adapter;


    private ListView list;
    private ArrayList<String> arrayList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);


        list = findViewById(R.id.list);



        List<String> testarray = new ArrayList<String>();
        testarray.add("foo");
        testarray.add("bar");
        // add with index 1 inserts before "bar", so the order shown is "foo", this long literal,
        // "bar".
        testarray.add(1,"qwdqhkbjknlnhoiulhnoijpoi;;jiol;lkmwdfqwfqwe");

        ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, testarray);

        list.setAdapter(arrayAdapter);



    }


}
