package sa.es.dm.custom;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base of every screen: shows the action bar's up arrow and answers clicks on the views that
 * setTouchNClick registers. Subclasses override onClick to act on them.
 */
public class CustomActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Finds the view with the given id and makes this activity its click listener.
     */
    public View setTouchNClick(int id) {
        View v = findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
    }
}
