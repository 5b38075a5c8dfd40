/*
 * A form that adds a user with a name, a password and a role picked from a spinner. onCreate wires
 * the views, and when started with the "from_first_login" extra it locks the spinner on
 * Administrator. createUser checks the inputs in a fixed order and reports only the first problem
 * found; only then does it ask userTable to create the user, log the creation and show success.
 * Listener classes built with this activity handle the buttons, the spinner and the delayed
 * keyboard.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalterex.utilslibrary.AlertUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateUserActivity extends AppCompatActivity {

    private Context context;

    EditText usernameEdit;
    private EditText passwordEdit;
    private Spinner userTypeSpinner;
    private Button okButton;
    private Button cancelButton;

    /**
     * Spinner index of the chosen role: 0 is the "Select User Type" placeholder that createUser
     * rejects, 1 Administrator and 2 User.
     */
    int selectedUserType = 0;

    private DatabaseHelper repository = null;
    /**
     * True only when the extras carry "from_first_login" set to true.
     */
    private boolean fromFirstLogin = false;
    private Bundle extras;

    /**
     * Requests the soft keyboard for the field; SHOW_IMPLICIT marks the request as not forced by
     * the user.
     */
    private void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Cancelable dialog whose OK button is handled by CreateUserDialogClickListener.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(R.string.ok), new CreateUserDialogClickListener(this));
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Checks run in order and stop at the first failure: empty name, empty password, name under 4
     * characters, password under 6, no role, name already taken. For example name "bob" with an
     * empty password reports the missing password, not the short name.
     */
    final void createUser() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();

        if (username.length() == 0) {
            AlertUtils.show(this, "", getString(R.string.must_provide_a_username), getString(R.string.ok), false);
        } else if (password.length() == 0) {
            AlertUtils.show(this, "", getString(R.string.must_provide_a_password), getString(R.string.ok), false);
        } else if (username.length() < 4) {
            AlertUtils.show(this, "", getString(R.string.name_minimum_of_4_characters), getString(R.string.ok), false);
        } else if (password.length() < 6) {
            AlertUtils.show(this, "", getString(R.string.password_minimum_of_6_characters), getString(R.string.ok), false);
        } else if (selectedUserType == 0) {
            AlertUtils.show(this, "", getString(R.string.must_select_user_type), getString(R.string.ok), false);
        } else if (repository.userTable.doesUserNameExist(username)) {
            showAlert(getString(R.string.text_warning), String.format("%s %s %s.", getString(R.string.text_username), username, getString(R.string.text_already_exists)));
            usernameEdit.setText("");
            usernameEdit.requestFocus();
            this.showKeyboard(usernameEdit);
        } else if (repository.userTable.createUser(username, password, selectedUserType, true)) {
            // The creation is logged through ActivityLogger only when createUser returned true.
            ActivityLogger.getInstance().logCreateUser(username);
            AlertUtils.show(this, "", getString(R.string.successfully_created_user), getString(R.string.ok), true);
        } else {
            AlertUtils.show(this, "", getString(R.string.failed_to_create_user), getString(R.string.ok), false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new CreateUserViewClickListener(this));
        // The floating button gets a listener but is hidden.
        fab.setVisibility(View.GONE);

        repository = DatabaseHelper.getInstance(this);

        extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is absent.
            fromFirstLogin = extras.getBoolean("from_first_login");
        }

        usernameEdit = (EditText) findViewById(R.id.newusernameEditText);
        passwordEdit = (EditText) findViewById(R.id.newpasswordEditText);
        userTypeSpinner = (Spinner) findViewById(R.id.userTypeSpinner);
        okButton = (Button) findViewById(R.id.createUserOKButton);
        cancelButton = (Button) findViewById(R.id.createUserCancelButton);

        // Spinner Drop down elements
        List<String> roles = new ArrayList<String>();
        // Order matters: list positions 0, 1 and 2 are the values selectedUserType and createUser
        // work with.
        roles.add("Select User Type");
        roles.add("Administrator");
        roles.add("User");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, roles);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(dataAdapter);

        // First login forces the Administrator role: the spinner is set to position 1 and
        // disabled, and selectedUserType is set to match, so createUser accepts it without user
        // action.
        if (fromFirstLogin) {
            userTypeSpinner.setSelection(1);
            userTypeSpinner.setEnabled(false);
            selectedUserType = 1;
        }

        userTypeSpinner.setOnItemSelectedListener(new RoleSpinnerListener(this));
        // The keyboard runnable is posted on the name field with a 100 ms delay.
        usernameEdit.postDelayed(new CreateUserShowKeyboardRunnable(this), 100);

        // Cancel uses the same listener class as the hidden floating button.
        okButton.setOnClickListener(new CreateUserClickListener(this));
        cancelButton.setOnClickListener(new CreateUserViewClickListener(this));
    }

}
