/*
 * Exercises user administration through the create-user screen and the admin navigation drawer,
 * each test starting with an admin of type 1 and a worker of type 2. A test logs in with canLogIn
 * and opens the drawer. It picks a menu item and, where the form needs one, a user from the list.
 * Then it fills the form and presses OK or cancel, idling the main looper after each step. Results
 * are read from the success or error dialog, whether the drawer finishes, the user table, fresh
 * login attempts and the activity log, and process state is reset both before and after each test.
 */
package com.sellerex.hbi120;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalterex.utilslibrary.FileStructure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.sellerex.hbi120.UserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of creating, renaming, re-passwording and deleting users and of the drawer's
 * menu per user type.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAdminTest {

    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        // Default uncaught-exception handler kept so teardown can put it back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetProcessState();
        addUser("admin", "admin123", 1);
        addUser("worker", "worker1", 2);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // Resets again so users created, renamed or deleted here do not reach later tests.
        resetProcessState();
    }

    /** Logs in through the login screen, then opens the drawer as the scan screen's menu does. */
    private UserAdminNavigationDrawer openDrawerAs(String name, String password) {
        // canLogIn makes this user the logged-in one, and the drawer built next shows that user's
        // header and menu.
        assertTrue(canLogIn(name, password));
        UserAdminNavigationDrawer drawer = Robolectric.buildActivity(UserAdminNavigationDrawer.class).setup().get();
        idle();
        return drawer;
    }

    /**
     * Fires the drawer menu item as a tap would, then idles so the form it opens is in place.
     */
    private static void pick(UserAdminNavigationDrawer drawer, int itemId) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Opens the drawer item and picks the user from UserListFragment. */
    private static void pickUser(UserAdminNavigationDrawer drawer, int itemId, String user) {
        pick(drawer, itemId);
        // Taps the first row whose text contains the name, so the name must not be part of an
        // earlier row's text.
        shadowOf((ListView) drawer.findViewById(R.id.userListView)).clickFirstItemContainingText(user);
        idle();
    }

    private static void type(UserAdminNavigationDrawer drawer, int id, String text) {
        ((EditText) drawer.findViewById(id)).setText(text);
    }

    private static void click(UserAdminNavigationDrawer drawer, int id) {
        drawer.findViewById(id).performClick();
        idle();
    }

    @Test
    public void createUserActivityCreatesUserWithSpinnerRole() {
        launchLogin();
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        ((Spinner) create.findViewById(R.id.userTypeSpinner)).setSelection(2);
        // Idled so the selection reaches the spinner's listener; position 2 gives the plain User
        // type, position 1 an administrator, and position 0 is refused.
        idle();
        ((EditText) create.findViewById(R.id.newusernameEditText)).setText("helper");
        ((EditText) create.findViewById(R.id.newpasswordEditText)).setText("helper1");
        create.findViewById(R.id.createUserOKButton).performClick();
        idle();
        // Success is reported in a dialog, and pressing its OK finishes the screen.
        assertEquals(create.getString(R.string.successfully_created_user), dialogMessage());
        clickDialogOk();
        assertTrue(create.isFinishing());
        assertTrue(canLogIn("helper", "helper1"));
        // After canLogIn, the user table reports the type of helper, who is now logged in.
        assertEquals("User", DatabaseHelper.userTable.getUserTypeName());
    }

    @Test
    public void drawerCreateUserCreatesUser() {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        pick(drawer, R.id.nav_create_user);
        ((Spinner) drawer.findViewById(R.id.userTypeSpinner)).setSelection(1);
        idle();
        type(drawer, R.id.newusernameEditText, "second");
        type(drawer, R.id.newpasswordEditText, "second1");
        click(drawer, R.id.createUserOKButton);
        assertEquals(drawer.getString(R.string.successfully_created_user), dialogMessage());
        clickDialogOk();
        assertTrue(drawer.isFinishing());
        assertTrue(canLogIn("second", "second1"));
        // Spinner position 1 made the new user an administrator.
        assertTrue(DatabaseHelper.userTable.isAdministrator());
    }

    @Test
    public void drawerHeaderAndItemsFollowTheLoggedInUser() {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        assertEquals("Logged in as: admin", ((TextView) drawer.findViewById(R.id.textViewLoggedInUser)).getText().toString());
        // The header shows the logged-in name and the numeric user type.
        assertEquals("User type: 1", ((TextView) drawer.findViewById(R.id.textViewUserType)).getText().toString());
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_create_user, R.id.nav_edit_username, R.id.nav_edit_password, R.id.nav_delete_user, R.id.nav_exit}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        pick(drawer, R.id.nav_edit_password);
        // For an admin, the edit list offers both users.
        assertEquals(2, ((ListView) drawer.findViewById(R.id.userListView)).getCount());
        pick(drawer, R.id.nav_exit);
        assertTrue(drawer.isFinishing());

        // Logging in as worker changes what a newly built drawer shows.
        drawer = openDrawerAs("worker", "worker1");
        assertEquals("Logged in as: worker", ((TextView) drawer.findViewById(R.id.textViewLoggedInUser)).getText().toString());
        menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_create_user).isVisible());
        assertFalse(menu.findItem(R.id.nav_delete_user).isVisible());
        assertTrue(menu.findItem(R.id.nav_edit_username).isVisible());
        assertTrue(menu.findItem(R.id.nav_edit_password).isVisible());
        // a plain user is offered only their own account
        for (int id : new int[]{R.id.nav_edit_username, R.id.nav_edit_password}) {
            pick(drawer, id);
            ListView users = (ListView) drawer.findViewById(R.id.userListView);
            assertEquals(1, users.getCount());
            assertEquals("worker", users.getItemAtPosition(0));
        }
    }

    @Test
    public void renameLetsTheUserLogInUnderTheNewNameOnly() {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        pickUser(drawer, R.id.nav_edit_username, "worker");
        // The form names the user picked from the list.
        assertEquals("Selected user: worker", ((TextView) drawer.findViewById(R.id.currentUsernameTextView)).getText().toString());
        type(drawer, R.id.newUsernameEditText, "labourer");
        click(drawer, R.id.editUsernameOKButton);
        assertEquals(drawer.getString(R.string.successfully_changed_username), dialogMessage());
        clickDialogOk();
        assertTrue(drawer.isFinishing());
        // The password stays with the account, and the old name no longer logs in.
        assertTrue(canLogIn("labourer", "worker1"));
        assertFalse(canLogIn("worker", "worker1"));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        pickUser(drawer, R.id.nav_edit_password, "worker");
        type(drawer, R.id.newPasswordEditText, "newpass");
        click(drawer, R.id.editPasswordOKButton);
        assertEquals(drawer.getString(R.string.successfully_changed_password), dialogMessage());
        clickDialogOk();
        assertTrue(drawer.isFinishing());
        assertTrue(canLogIn("worker", "newpass"));
        assertFalse(canLogIn("worker", "worker1"));
    }

    @Test
    public void deletedUserCanNoLongerLogInNorIsOffered() throws Exception {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        pickUser(drawer, R.id.nav_delete_user, "worker");
        assertEquals("User to delete: worker", ((TextView) drawer.findViewById(R.id.userToDeleteTextView)).getText().toString());
        click(drawer, R.id.deleteUserOKButton);
        assertEquals(drawer.getString(R.string.successfully_deleted_user), dialogMessage());
        clickDialogOk();
        assertTrue(drawer.isFinishing());
        assertFalse(canLogIn("worker", "worker1"));
        // Only admin remains in the user table.
        assertEquals(Arrays.asList("admin"), Arrays.asList(DatabaseHelper.userTable.getAllUsers()));
        // Read as UTF-8 so the activity log can be searched for the deletion line.
        String log = new String(Files.readAllBytes(new File(FileStructure.getRootDirectory(), "HBIActivityLog.csv").toPath()),
                StandardCharsets.UTF_8);
        // The line names the acting user, the action and the deleted user, and ends the log line.
        assertTrue(log, log.contains(", admin, DeleteUser, worker\n"));
    }

    @Test
    public void cancelClosesEachFormWithoutChange() {
        // Each row pairs a drawer item with its form's cancel button.
        int[][] forms = {
                {R.id.nav_create_user, R.id.createUserCancelButton},
                {R.id.nav_edit_username, R.id.editUsernameCancelButton},
                {R.id.nav_edit_password, R.id.editPasswordCancelButton},
                {R.id.nav_delete_user, R.id.deleteUserCancelButton},
        };
        // A new drawer for each form, since cancel finishes the previous one.
        for (int[] form : forms) {
            UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
            // The create form needs no user from the list, so a name is typed instead to show that
            // cancel drops it.
            if (form[0] == R.id.nav_create_user) {
                pick(drawer, form[0]);
                type(drawer, R.id.newusernameEditText, "extra");
            } else {
                pickUser(drawer, form[0], "worker");
            }
            click(drawer, form[1]);
            assertTrue(drawer.isFinishing());
        }
        // No cancel changed the users or the worker's password.
        assertEquals(Arrays.asList("admin", "worker"), Arrays.asList(DatabaseHelper.userTable.getAllUsers()));
        assertTrue(canLogIn("worker", "worker1"));
    }

    @Test
    public void invalidEntriesAreRefusedAndChangeNothing() {
        UserAdminNavigationDrawer drawer = openDrawerAs("admin", "admin123");
        pick(drawer, R.id.nav_create_user);
        // Each row is name, password, spinner position and the expected refusal: a 3-letter name
        // against a 4 minimum, a 5-character password against a 6 minimum, position 0 with no
        // type, and a name already taken.
        String[][] creates = {
                {"abc", "secret1", "1", drawer.getString(R.string.name_minimum_of_4_characters)},
                {"newbie", "12345", "1", drawer.getString(R.string.password_minimum_of_6_characters)},
                {"newbie", "secret1", "0", drawer.getString(R.string.must_select_user_type)},
                {"worker", "secret1", "2", "Username worker already exists."},
        };
        for (String[] c : creates) {
            ((Spinner) drawer.findViewById(R.id.userTypeSpinner)).setSelection(Integer.parseInt(c[2]));
            idle();
            type(drawer, R.id.newusernameEditText, c[0]);
            type(drawer, R.id.newpasswordEditText, c[1]);
            click(drawer, R.id.createUserOKButton);
            assertEquals(c[3], dialogMessage());
            // Each error dialog is dismissed and the same form is reused for the next row.
            clickDialogOk();
        }
        // Refusals leave the drawer open.
        assertFalse(drawer.isFinishing());

        drawer = openDrawerAs("admin", "admin123");
        pickUser(drawer, R.id.nav_edit_username, "worker");
        // Renaming worker to admin collides with an existing name.
        type(drawer, R.id.newUsernameEditText, "admin");
        click(drawer, R.id.editUsernameOKButton);
        assertEquals("Username admin already exists.", dialogMessage());
        clickDialogOk();
        // A 3-letter name is refused as well, and the drawer stays open.
        type(drawer, R.id.newUsernameEditText, "abc");
        click(drawer, R.id.editUsernameOKButton);
        assertFalse(drawer.isFinishing());

        drawer = openDrawerAs("admin", "admin123");
        pickUser(drawer, R.id.nav_edit_password, "worker");
        // A 3-character password is refused, and the form stays open.
        type(drawer, R.id.newPasswordEditText, "abc");
        click(drawer, R.id.editPasswordOKButton);
        assertFalse(drawer.isFinishing());

        // None of the refused entries changed the users or the worker's password.
        assertEquals(Arrays.asList("admin", "worker"), Arrays.asList(DatabaseHelper.userTable.getAllUsers()));
        assertTrue(canLogIn("worker", "worker1"));
    }
}
