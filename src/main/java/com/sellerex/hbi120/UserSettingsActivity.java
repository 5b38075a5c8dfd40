/*
 * Settings screen with three radio buttons for laser off, laser on and laser on during scan. Each
 * button gets its own click listener built with this activity. The FemController instance is kept
 * in a package-visible field. The floating action button gets a listener but is hidden.
 */
package com.sellerex.hbi120;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;

import com.jalterex.femlibrary.FemController;

public class UserSettingsActivity extends android.support.v7.app.AppCompatActivity {
    
    private RadioButton laserOffButton;
    private RadioButton laserOnButton;
    private RadioButton laserOnDuringScanButton;
    
    FemController laserController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        
        
        fab.setOnClickListener(new UserSettingsFabListener(this));        
        fab.setVisibility(View.GONE);        
     

        laserOffButton = (RadioButton) findViewById(R.id.laserOffRadioButton);
        laserOnButton = (RadioButton) findViewById(R.id.laserOnRadioButton);
        laserOnDuringScanButton = (RadioButton) findViewById(R.id.laserOnDuringScanRadioButton);
        
        // Fetched before the listeners are set, so it is in place before any radio button can be
        // clicked.
        laserController = FemController.getInstance();
        laserOffButton.setOnClickListener(new LaserOffClickListener(this));
        laserOnButton.setOnClickListener(new LaserOnClickListener(this));
        laserOnDuringScanButton.setOnClickListener(new LaserOnDuringScanClickListener(this));
    }

}
