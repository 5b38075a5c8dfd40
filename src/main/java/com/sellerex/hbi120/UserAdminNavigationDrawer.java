/*
 * Drawer activity that hosts the user administration screens. Choosing a menu entry replaces the
 * content container with a CreateUserFragment or a UserListFragment. Fragments call back into it
 * to set the title or to end the screen. On creation the drawer opens at once, its header shows
 * the logged-in user and type, and the create and delete entries are hidden for users who are not
 * administrators.
 */
package com.sellerex.hbi120;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class UserAdminNavigationDrawer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        OnFragmentInteractionListener,
        OnFragmentSetTitleListener,
        DeleteUserActionListener,
        EditUsernameActionListener,
        EditPasswordActionListener,
        DeleteUserTitleListener,
        FragmentInteractionListener,
        EditUsernameTitleListener,
        EditPasswordTitleListener{

    DatabaseHelper databaseHelper = null;
    private TextView loggedInUserText;
    private TextView userTypeText;
    private View headerView;
    private NavigationView navigationView;
    
    
    /**
     * Sets the activity title on behalf of a fragment
     */
    @Override
    public void onFragmentSetTitle(String title){
        setTitle(title);
    }
    
    @Override
    public void onFragmentInteraction(String action, String param){
        // Any interaction finishes the activity and ignores action and param, so Cancel in
        // CreateUserFragment closes the whole admin screen.
        finish();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean closeDrawer = true;
        
        if (id == R.id.nav_create_user) {
            // The title travels through the fragment arguments and is set on this activity when
            // the fragment's view is created.
            CreateUserFragment fragment = CreateUserFragment.newInstance("Create User1", "data2");
            getSupportFragmentManager().beginTransaction().replace(R.id.content_user_admin_navigation_drawer, fragment, fragment.getTag()).commit();
        } else if (id == R.id.nav_edit_username) {
            // One fragment class serves three entries, and each instance receives the menu id that
            // selected it.
            UserListFragment fragment = UserListFragment.newInstance(R.id.nav_edit_username);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_user_admin_navigation_drawer, fragment, fragment.getTag()).commit();
        } else if (id == R.id.nav_edit_password) {
            UserListFragment fragment = UserListFragment.newInstance(R.id.nav_edit_password);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_user_admin_navigation_drawer, fragment, fragment.getTag()).commit();
        } else if (id == R.id.nav_delete_user) {
            UserListFragment fragment = UserListFragment.newInstance(R.id.nav_delete_user);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_user_admin_navigation_drawer, fragment, fragment.getTag()).commit();
        } else if (id == R.id.nav_exit) {
            // The drawer is left alone because the activity is finishing.
            closeDrawer = false;        
            finish();
        }
        
        if(closeDrawer){
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        }

        // Returning true lets NavigationView show the item as selected.
        return true;
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does back leave the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
    
        
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_admin_navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new DrawerFabClickListener(this));
        
        // The button is given a listener but is not shown on this screen.
        fab.setVisibility(View.GONE);
        
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header views are looked up inside header 0, not in the activity layout.
        headerView = navigationView.getHeaderView(0);
        
        databaseHelper = DatabaseHelper.getInstance(this);
        
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
              
        // The drawer opens on launch, so the menu is the first thing shown.
        drawer.openDrawer(Gravity.START);
        
        
        /**
         * Check if the user is an Administrator.  If not, disable access
         * to certain menu items.
         */
        loggedInUserText = (TextView) headerView.findViewById(R.id.textViewLoggedInUser);
        userTypeText = (TextView) headerView.findViewById(R.id.textViewUserType);
        
        loggedInUserText.setText(getString(R.string.logged_in_as) + ": " 
                + DatabaseHelper.userTable.getLoggedInUserName());
               
        userTypeText.setText(getString(R.string.user_type) + ": " 
                + databaseHelper.userTable.getUserType());
                
        Menu navigationMenu = navigationView.getMenu();
        // Only create and delete are hidden for non-administrators; edit username and edit
        // password stay available.
        if(DatabaseHelper.userTable.isAdministrator() == false ){
            //Hide certain menu items that are only available to an Administrator
            navigationMenu.findItem(R.id.nav_create_user).setVisible(false);
            navigationMenu.findItem(R.id.nav_delete_user).setVisible(false);
        }  
    }
    
}
