/*
 * Login screen that also prepares the app: onCreate creates the storage directories, installs
 * LoginCrashHandler as the default uncaught exception handler, opens the database, sets up
 * preferences and the activity logger, wires the input listeners and starts WifiDirectService.
 * onResume refreshes the username suggestions and userCount from userTable. attemptLogin checks
 * the fields in order; a valid login opens RadiationWarning and finishes this screen, while a
 * setup code typed with no users and no name opens CreateUserActivity for a first administrator.
 * saveCrashLog writes a crash report and ends the process.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.jalterex.femlibrary.FemController;
import com.jalterex.utilslibrary.ArrayUtils;
import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled in onResume from userTable and used as the autocomplete source.
     */
    private AutoCompleteTextView usernameField;
    private String[] usernames;

    EditText passwordField;
    private DatabaseHelper repository = null;
    /**
     * Number of known users from onResume; the setup-code branch of attemptLogin is open only
     * while it is 0.
     */
    private int userCount = 0;


    /**
     * The drop-down runnable runs 100 ms after being posted on the field.
     */
    private void showDropDownDelayed(AutoCompleteTextView autoCompleteTextView) {
        autoCompleteTextView.postDelayed(new ShowAutoCompleteKeyboardRunnable(this, autoCompleteTextView), 100);
    }

    /**
     * Hides an implicitly shown keyboard first, then requests it for the field, then toggles the
     * soft input.
     */
    void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager
                        .HIDE_IMPLICIT_ONLY
        );
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Not cancelable, so the error dialog closes only through OK, handled by
     * LoginDialogClickListener.
     */
    private void showError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), new LoginDialogClickListener(this));
        builder.setCancelable(false);
        builder.create().show();

    }

    private void requestFocusDelayed(EditText editText) {
        editText.postDelayed(new ShowEditTextKeyboardRunnable(this, editText), 100);
    }

    /**
     * Branches are tried in order and the first match wins: both fields empty, setup code with no
     * users, empty name, empty password, valid credentials, then unknown user versus wrong
     * password. For example an empty name with any other password reports a missing username. Each
     * failure shows an error, refocuses the field at fault and logs a failed attempt; the setup
     * branch logs nothing.
     */
    final void attemptLogin() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // On the very first login, record it and delete the image files left in storage
        if (repository.userTable.getFirstLogin()) {
            // This step runs before any field check, so even an empty or failed attempt performs
            // it.
            repository.userTable.firstLogin();

            repository.imageTable.deleteStorageFiles(this);
        }

        String failed = getString(R.string.failed_login);

        if (username.isEmpty() && password.isEmpty()) {
            showError(failed, getString(R.string.must_provide_user_and_password));
            usernameField.requestFocus();
            showDropDownDelayed(usernameField);
            ActivityLogger.getInstance().logFailedLogin("empty username and password");
        } else if (userCount == 0 && username.isEmpty() && password.equals("371945")) {
            // Reached only while userCount is 0, the name is empty and the password equals the
            // setup code; the password field is cleared afterwards.
            openCreateUser();
            passwordField.setText("");
            usernameField.requestFocus();
        } else if (username.isEmpty()) {
            showError(failed, getString(R.string.must_provide_a_username));
            usernameField.requestFocus();
            showDropDownDelayed(usernameField);
            ActivityLogger.getInstance().logFailedLogin("empty username");
        } else if (password.isEmpty()) {
            showError(failed, getString(R.string.must_provide_a_password));
            passwordField.requestFocus();
            requestFocusDelayed(passwordField);
            ActivityLogger.getInstance().logFailedLogin("empty password");
        } else if (repository.userTable.loginUser(username, password)) {
            ActivityLogger.getInstance().logLogin(username);
            openRadiationWarning();
        } else {
            // A failed loginUser is split into unknown name versus wrong password by a second
            // lookup of the name.
            if (!repository.userTable.doesUserNameExist(username)) {
                showError(failed, getString(R.string.unknown_user));
                usernameField.requestFocus();
                showDropDownDelayed(usernameField);
                ActivityLogger.getInstance().logFailedLogin(username);
            } else {
                showError(failed, getString(R.string.invalid_password));
                passwordField.requestFocus();
                requestFocusDelayed(passwordField);
                ActivityLogger.getInstance().logFailedLogin("invalid password");
            }
        }

    }

    /**
     * The "from_first_login" extra makes CreateUserActivity lock the role to Administrator.
     */
    private void openCreateUser() {
        Bundle myData = new Bundle();
        myData.putBoolean("from_first_login", true);

        Intent intent = new Intent(this, CreateUserActivity.class);
        intent.putExtras(myData);
        startActivity(intent);
    }

    /**
     * The firmware file is queued for scanning before leaving, and finish removes the login screen
     * from the back stack.
     */
    private void openRadiationWarning() {
        Intent intent = new Intent(this, RadiationWarning.class);
        scanFirmwareFile();
        startActivity(intent);
        finish();
    }

    // Asks the media scanner to index the FPGA configuration file
    private void scanFirmwareFile() {
        // The file is looked up in FileStructure's configuration directory.
        File firmware = new File(FileStructure.getConfigurationDirectory(), "hhbx1.bit");
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(firmware)));
    }

    /**
     * Writes a report named from the current time plus ".stacktrace" into the crash report
     * directory, then ends the process. The report has three header lines, the kernel version from
     * ArrayUtils, the app version and the FPGA version (0 when FemController has no instance),
     * followed by the logcat dump.
     */
    public void saveCrashLog(Thread t, Throwable e) {
        String timestamp = new SimpleDateFormat("dd-MM-yyyy-hhmmss", Locale.US).format(new Date());
        String filename = timestamp + ".stacktrace";
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        FileWriter writer = null;

        InputStreamReader reader = null;

        e.printStackTrace();

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
        }

        // Fallback text used when the package lookup throws.
        String appversion = "Version not available.";
        try {
            appversion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception ex) {
        }
        String model = Build.MODEL;
        // Prefixes the manufacturer unless the model already starts with it; for example model
        // "Tab 7" from maker "Maker" becomes "Maker Tab 7".
        if (!model.startsWith(Build.MANUFACTURER)) {
            model = Build.MANUFACTURER + " " + model;
        }

        String dir = FileStructure.getCrashReportDirectory();
        // The directory string is joined directly to the file name, so it has to end with a path
        // separator.
        File log = new File(dir + filename);

        FemController fem = FemController.getInstance();
        int fpgaVersion = 0;
        if (fem != null) {
            fpgaVersion = fem.getFpgaVersion();
        }

        String cmd;

        // On API 15 and below logcat is limited to a few tags at verbose with all others silenced;
        // newer versions dump the whole buffer. The -d flag makes logcat dump and exit, so the
        // read loop below reaches end of stream.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            cmd = "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s";
        } else {
            cmd = "logcat -d -v time";
        }
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());
            writer = new FileWriter(log);
            writer.write("Android version: " + ArrayUtils.getKernelVersion() + '\n');
            writer.write("App version: " + appversion + '\n');
            writer.write("Fpga version: " + fpgaVersion + '\n');

            int read;
            final char[] buffer = new char[10000];
            // Copies the logcat output in chunks of up to 10000 characters until read returns -1.
            while (true) {
                read = reader.read(buffer, 0, buffer.length);
                if (read == -1) break;
                writer.write(buffer, 0, read);
            }
            if (reader != null) reader.close();
            if (writer != null) writer.close();
            // Asks the media scanner to index the finished report file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(log)));

        } catch (IOException ex2) {
            // On an I/O error both streams are closed quietly, and the process still exits below.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {
                }
            }
            if (reader != null) try {
                reader.close();
            } catch (IOException e2) {
            }
        }

        // Runs whether or not the report was written.
        System.exit(1); // kill off the crashed app
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileStructure.createDirectories(this, true);
        // From here on an uncaught exception on a thread without its own handler goes to
        // LoginCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new LoginCrashHandler(this));
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        repository = DatabaseHelper.getInstance(this);
        // Opens the database for writing now, creating it if needed, instead of at the first
        // query.
        repository.getWritableDatabase();
        Button loginButton = (Button) findViewById(R.id.loginButton);
        usernameField = (AutoCompleteTextView) findViewById(R.id.usernameAutoCompleteTextView);
        passwordField = (EditText) findViewById(R.id.passwordEditText);
        new AppPreferences(this);
        // The logger is created once per process, with the application context rather than this
        // activity.
        if (ActivityLogger.getInstance() == null) {
            new ActivityLogger(getApplicationContext());
        }

        loginButton.setOnClickListener(new LoginButtonClickListener(this));
        passwordField.setOnKeyListener(new LoginKeyListener(this));
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        usernameField.setOnItemClickListener(new LoginFocusOnItemClickListener(this));

        showDropDownDelayed(usernameField);

        // Started on every onCreate; startService on a running service only delivers another start
        // request.
        Intent service = new Intent(this, WifiDirectService.class);
        this.startService(service);

    }

    @Override
    protected void onResume() {
        // Reset first so a shrunken user table is reflected on each resume.
        userCount = 0;
        usernames = null;
        // Fetched once unconditionally; when getNumberOfUsers is positive it is fetched again and
        // its length becomes userCount.
        usernames = repository.userTable.getAllUsers();

        if (repository.userTable.getNumberOfUsers() > 0) {
            usernames = repository.userTable.getAllUsers();
            // userCount stays 0 unless getNumberOfUsers reports at least one user.
            userCount = usernames.length;
        }

        // The adapter is set whenever getAllUsers returned non-null, even an empty array;
        // threshold 1 shows suggestions after the first typed character.
        if (usernames != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, usernames);
            usernameField.setAdapter(adapter);
            usernameField.setThreshold(1);

            showDropDownDelayed(usernameField);
        }

        super.onResume();

    }


}
