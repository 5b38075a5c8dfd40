package com.sellerex.hbi120;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jalterex.utilslibrary.FileStructure;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests. */
final class UserTestSupport {

    private UserTestSupport() {
    }

    /**
     * The app keeps its database, logger and logged-in user in statics for the life of the
     * process; each Robolectric test is a new "process" with new storage, so tests start and end with them empty.
     */
    static void resetProcessState() throws Exception {
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(UserManager.class, "writeDb", null);
        setStatic(UserManager.class, "readDb", null);
        setStatic(SessionDatabase.class, "writeDb", null);
        setStatic(SessionDatabase.class, "readDb", null);
        setStatic(ActivityLogger.class, "instance", null);
        setStatic(ActivityLogger.class, "logFilePath", FileStructure.getRootDirectory() + "HBIActivityLog.csv");
        UserManager.loggedInUserName = null;
        UserManager.userType = 0;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void addUser(String name, String password, int type) {
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).userTable.createUser(name, password, type, true);
    }

    /** The intent the launcher sends: the manifest's MAIN/LAUNCHER activity. */
    static ActivityController<LoginActivity> launchLogin() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Types the credentials and presses Login; returns the activity started by it, or null. */
    static Intent login(LoginActivity activity, String name, String password) {
        ((TextView) activity.findViewById(R.id.usernameAutoCompleteTextView)).setText(name);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether name/password get past the login screen to the radiation warning. */
    static boolean canLogIn(String name, String password) {
        Intent next = login(launchLogin().get(), name, password);
        return next != null && next.getComponent().getClassName().equals(RadiationWarning.class.getName());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 30 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialogOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }
}
