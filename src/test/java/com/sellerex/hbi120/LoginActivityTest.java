/*
 * Exercises login from a reset process state: credential checks and their error dialogs, the
 * first-run path that creates the administrator, the upgrade of an older database, the crash
 * handler that login installs, the service that login starts, the radiation warning after a good
 * login, and the activity log. Users, screens and dialogs are driven through UserTestSupport
 * helpers; login returns the next started intent, or null when the screen stays. Setup and
 * teardown both reset process state, and the default uncaught-exception handler is saved and
 * restored because launching login replaces it.
 */
package com.sellerex.hbi120;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalterex.utilslibrary.FileStructure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import static com.sellerex.hbi120.UserTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Default handler from before the test; launching login puts a LoginCrashHandler in its place,
     * which would otherwise stay for later tests in the same JVM.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void setUp() throws Exception {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetProcessState();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        resetProcessState();
    }

    @Test
    public void rightPasswordOpensRadiationWarningByButtonEnterAndDone() {
        addUser("alice", "secret1", 2);
        LoginActivity activity = launchLogin().get();
        // The username field's suggestion list holds the added user as its first entry.
        assertEquals("alice", ((AutoCompleteTextView) activity.findViewById(R.id.usernameAutoCompleteTextView))
                .getAdapter().getItem(0));
        // A good login opens the radiation warning, finishes the login screen and records the user
        // as logged in.
        Intent next = login(activity, "alice", "secret1");
        assertEquals(RadiationWarning.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("alice", DatabaseHelper.userTable.getLoggedInUserName());

        // A new screen each time, since the previous one has finished; this time Enter on the
        // password field submits.
        activity = launchLogin().get();
        ((EditText) activity.findViewById(R.id.usernameAutoCompleteTextView)).setText("alice");
        EditText password = (EditText) activity.findViewById(R.id.passwordEditText);
        password.setText("secret1");
        password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(RadiationWarning.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Here the keyboard's Done action submits.
        activity = launchLogin().get();
        ((EditText) activity.findViewById(R.id.usernameAutoCompleteTextView)).setText("alice");
        password = (EditText) activity.findViewById(R.id.passwordEditText);
        password.setText("secret1");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(RadiationWarning.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginErrorsShowTheirDialogAndStayOnTheScreen() {
        addUser("alice", "secret1", 2);
        LoginActivity activity = launchLogin().get();
        // Each row holds username, password and the dialog message expected: both blank, each
        // blank alone, an unknown name and a wrong password.
        String[][] cases = {
                {"", "", activity.getString(R.string.must_provide_user_and_password)},
                {"", "secret1", activity.getString(R.string.must_provide_a_username)},
                {"alice", "", activity.getString(R.string.must_provide_a_password)},
                {"bob", "secret1", activity.getString(R.string.unknown_user)},
                {"alice", "wrong12", activity.getString(R.string.invalid_password)},
        };
        // Every case must start no activity and show its message; OK dismisses the dialog so the
        // next case reads a fresh one.
        for (String[] c : cases) {
            assertNull(c[2], login(activity, c[0], c[1]));
            assertEquals(c[2], dialogMessage());
            clickDialogOk();
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstRunCreatesTheAdministratorWhoThenLogsIn() {
        ActivityController<LoginActivity> login = launchLogin();
        // No user was added, so this is a first run: an empty username with this password leads to
        // the user-creation screen flagged as first login.
        Intent next = login(login.get(), "", "371945");
        assertEquals(CreateUserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("from_first_login", false));

        // On first login the role spinner is disabled and fixed to Administrator.
        CreateUserActivity create = Robolectric.buildActivity(CreateUserActivity.class, next).setup().get();
        Spinner role = (Spinner) create.findViewById(R.id.userTypeSpinner);
        assertFalse(role.isEnabled());
        assertEquals("Administrator", role.getSelectedItem());
        ((EditText) create.findViewById(R.id.newusernameEditText)).setText("admin");
        ((EditText) create.findViewById(R.id.newpasswordEditText)).setText("admin123");
        create.findViewById(R.id.createUserOKButton).performClick();
        // Runs the queued work of the creation before its result dialog is read.
        idle();
        assertEquals(create.getString(R.string.successfully_created_user), dialogMessage());
        clickDialogOk();
        assertTrue(create.isFinishing());

        // Pausing and resuming the first login screen stands for returning to it after the
        // creation screen closes; the new account then logs in and is the administrator.
        login.pause().resume();
        assertEquals(RadiationWarning.class.getName(), login(login.get(), "admin", "admin123").getComponent().getClassName());
        assertTrue(DatabaseHelper.userTable.isAdministrator());
    }

    @Test
    public void versionOneDatabaseIsUpgradedToUsableTables() {
        // the schema of version 1 as the upgrade steps imply it: older users, sessions and images tables
        File path = RuntimeEnvironment.getApplication().getDatabasePath("Data");
        path.getParentFile().mkdirs();
        // The file named Data in the app's database directory is taken as the helper's database;
        // setting version 1 and closing it lets the helper's first open run its upgrade steps.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE users (user_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, password TEXT)");
        old.execSQL("CREATE TABLE first (logged_in_once INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE sessions (session_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, UNIQUE (name))");
        old.execSQL("CREATE TABLE images (image_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, session_id INTEGER, name TEXT, file_name TEXT)");
        old.setVersion(1);
        old.close();

        // Adding a user, logging in and saving and reading a session date all fail unless the
        // upgrade has made the tables usable.
        addUser("alice", "secret1", 2);
        assertTrue(canLogIn("alice", "secret1"));
        long session = DatabaseHelper.imageTable.insertSession("S1", "01-02-2024", "10:00");
        assertEquals("01-02-2024", DatabaseHelper.imageTable.getSessionDate(session));
    }

    @Test
    public void uncaughtExceptionWritesCrashReport() throws Exception {
        launchLogin();
        // launchLogin has replaced the default handler, which must now be the crash handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof LoginCrashHandler);

        // saveCrashLog ends the process; the exit is stopped here so the test can look at the file.
        SecurityManager noExit = new SecurityManager() {
            // Every permission check passes, so installing the manager and the rest of the test
            // are not blocked; only checkExit refuses.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit(1) in the crash handler becomes this exception, whose message the
                // catch checks.
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("saveCrashLog returned without exiting");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removed in finally so later tests run without the manager.
            System.setSecurityManager(null);
        }
        // One report must be written, beginning with the Android version line.
        File[] reports = new File(FileStructure.getCrashReportDirectory()).listFiles((d, n) -> n.endsWith(".stacktrace"));
        assertEquals(1, reports.length);
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).startsWith("Android version: "));
    }

    @Test
    public void loginStartsWifiDirectService() {
        LoginActivity activity = launchLogin().get();
        // Launching the login screen alone, with no login, must start the service.
        assertEquals(WifiDirectService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void radiationWarningAcceptOpensScanScreenAndDeclineLeaves() {
        addUser("alice", "secret1", 2);
        // The same warning intent builds two screens: one accepts and one declines.
        Intent warning = login(launchLogin().get(), "alice", "secret1");

        RadiationWarning accepted = Robolectric.buildActivity(RadiationWarning.class, warning).setup().get();
        accepted.findViewById(R.id.accept).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accepted.isFinishing());

        RadiationWarning declined = Robolectric.buildActivity(RadiationWarning.class, warning).setup().get();
        declined.findViewById(R.id.decline).performClick();
        // Decline starts nothing and just closes the warning.
        assertNull(shadowOf(declined).getNextStartedActivity());
        assertTrue(declined.isFinishing());
    }

    @Test
    public void activityLogHasLoginLinesOnlyWhileEnabled() throws Exception {
        addUser("alice", "secret1", 2);
        LoginActivity activity = launchLogin().get();
        // bob is unknown, so this logs a failed login; alice's login then logs a Login line.
        login(activity, "bob", "secret1");
        login(activity, "alice", "secret1");
        // commit writes the preference synchronously, so the next screen sees logging off, and
        // carol's attempt must leave no line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_activitylog", false).commit();
        login(launchLogin().get(), "carol", "secret1");

        String log = new String(Files.readAllBytes(new File(FileStructure.getRootDirectory(), "HBIActivityLog.csv").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log, log.startsWith("Date, Time, User, Event, Session, Item, Image\n"));
        assertTrue(log, log.contains(", Failed Login, bob\n"));
        // Each line starts with the date as yyyy-MM-dd and the time as HH:mm:ss, then user and
        // event; (?s) lets .* span the other lines.
        assertTrue(log, log.matches("(?s).*\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d, alice, Login\n.*"));
        assertFalse(log, log.contains("carol"));
    }
}
