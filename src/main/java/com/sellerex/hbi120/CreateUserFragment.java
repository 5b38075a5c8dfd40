/*
 * Form for adding a user, with a username field, a password field, a user-type spinner and OK and
 * Cancel buttons. The host activity must implement both the title and interaction listener
 * interfaces. newInstance stores the title in the arguments, onCreate reads it back, and
 * onCreateView pushes it to the host. OK runs submitNewUser through SubmitUserClickListener, and
 * the spinner writes selectedUserType through UserTypeSelectedListener. Cancel reports an empty
 * interaction to the host.
 */
package com.sellerex.hbi120;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalterex.utilslibrary.AlertUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateUserFragment extends Fragment {
    
    private String title;
    private String initialSecondArg;

    private OnFragmentSetTitleListener titleListener;
    private OnFragmentInteractionListener interactionListener;
        
    private EditText usernameField;
    private EditText passwordField;
 
    private Spinner userTypeSpinner;
    
    private Button okButton;
    private Button cancelButton;
    
    /**
     * 0 means the placeholder entry is chosen; 1 and 2 are the Administrator and User entries, set
     * by UserTypeSelectedListener.
     */
    int selectedUserType = 0;

    private DatabaseHelper databaseHelper = null;
    
    /**
     * Checks run in a fixed order and only the first failure is shown, so an empty field is
     * reported before its length. For example, username "abc" with password "secret1" stops at the
     * 4-character name rule, and "admin" with "12345" stops at the 6-character password rule.
     */
    final void submitNewUser(){
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        if(username.length() == 0){
            AlertUtils.show(getActivity(), "",
                    getString(R.string.must_provide_a_username), getString(R.string.ok), false);   
        }else if(password.length() == 0){
            AlertUtils.show(getActivity(), "",
                    getString(R.string.must_provide_a_password), getString(R.string.ok), false);              
        }else if(username.length() < 4){
            AlertUtils.show(getActivity(), "",
                    getString(R.string.name_minimum_of_4_characters), getString(R.string.ok), false);                 
        }else if(password.length() < 6){
            AlertUtils.show(getActivity(), "",
                    getString(R.string.password_minimum_of_6_characters), getString(R.string.ok), false);  
        }else if(selectedUserType == 0){
            AlertUtils.show(getActivity(), "",
                    getString(R.string.must_select_user_type), getString(R.string.ok), false);              
        }else if(databaseHelper.userTable.doesUserNameExist(username)){
            
            // A taken name is reported as a warning. The username field is then cleared and
            // refocused with the keyboard so another name can be typed, while the password is
            // kept.
            String errorMessage = String.format("%s %s %s.", 
                    getString(R.string.text_username),
                    username,
                    getString(R.string.text_already_exists));
            
            showWarningDialog(getString(R.string.text_warning), errorMessage);
            
            usernameField.setText("");
            usernameField.requestFocus();
            focusAndShowKeyboard(usernameField);
        }else if(databaseHelper.userTable.createUser(username, password, 
                selectedUserType, true) == true){
          
            AlertUtils.show(getActivity(), "",
                    getString(R.string.successfully_created_user), getString(R.string.ok), true);
            // Only a successful creation is written to the activity log, under the name of the
            // user currently logged in.
            ActivityLogger.getInstance().logCreateUser(username);
                    
        }else{

            AlertUtils.show(getActivity(), "",
                    getString(R.string.failed_to_create_user), getString(R.string.ok), false);
        }       
    }

    /**
     * title becomes the activity title when the view is created. secondArg is only stored.
     */
    public static CreateUserFragment newInstance(String title, String secondArg) {
        CreateUserFragment fragment = new CreateUserFragment();
        Bundle args = new Bundle();
        args.putString("param1", title);
        args.putString("param2", secondArg);
        fragment.setArguments(args);
        return fragment;
    }
    public CreateUserFragment() {
        // Required empty public constructor
    }

    /**
     * The runnable is posted through usernameField whichever field is passed, and it runs on the
     * UI thread 100 ms later, after onCreateView has returned.
     */
    private void focusAndShowKeyboard(EditText field){
        usernameField.postDelayed(new ShowKeyboardRunnable(this, field), 100);
    }
    
    /**
     * Cancelable dialog whose OK handler does nothing, so either OK or back simply closes it.
     */
    private void showWarningDialog(String title, String message){
        AlertDialog.Builder builder = 
                new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(
                getString(R.string.ok), new DialogOkClickListener(this));
        builder.setCancelable(true);
        builder.create().show();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        
        View layout = inflater.inflate(R.layout.fragment_create_user, container, false);        
        
        // title was set in onCreate, which runs before onCreateView.
        requestTitle(title);
        
        usernameField = (EditText) layout.findViewById(R.id.newusernameEditText);
        passwordField = (EditText) layout.findViewById(R.id.newpasswordEditText);
        userTypeSpinner = (Spinner) layout.findViewById(R.id.userTypeSpinner);
        okButton = (Button) layout.findViewById(R.id.createUserOKButton);
        cancelButton = (Button) layout.findViewById(R.id.createUserCancelButton);

        // Spinner positions match the user-type codes: 0 is the placeholder, 1 is Administrator
        // and 2 is User.
        List<String> list = new ArrayList<String>();        
        list.add("Select User Type");
        list.add("Administrator");
        list.add("User");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userTypeSpinner.setAdapter(dataAdapter);
        // Forcing position 0 and resetting selectedUserType makes each new view start unselected,
        // so submitNewUser rejects the form until a type is picked.
        userTypeSpinner.setSelection(0);
        selectedUserType = 0;
        
        userTypeSpinner.setOnItemSelectedListener(new UserTypeSelectedListener(this));
        
        /**
         * Show the keyboard for the username field
         */
        focusAndShowKeyboard(usernameField);
        
        okButton.setOnClickListener(new SubmitUserClickListener(this));
        cancelButton.setOnClickListener(new CancelUserClickListener(this));
        
        return layout;
    }

    @Override
    public void onAttach(Context context) {
        // Runs before onCreate. A host lacking either interface makes the fragment throw here, so
        // both listeners are set while it is attached.
        super.onAttach(context);

        /**
         * Make sure the context implements the proper listener
         */
        if (context instanceof OnFragmentSetTitleListener) {
            titleListener = (OnFragmentSetTitleListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionSetTitleListener");
        }
        
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
    /**
     * Listeners are null before onAttach and after onDetach, so calls outside that window are
     * dropped.
     */
    public void requestTitle(String newTitle){
        if(titleListener != null)
            titleListener.onFragmentSetTitle(newTitle);
    }
       
    public void notifyInteraction(String action, String param){
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(action, param);
        }    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            // Keys match those written by newInstance.
            initialSecondArg = getArguments().getString("param2");
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listeners drops the references to the detached activity and turns later
        // requestTitle and notifyInteraction calls into no-ops.
        titleListener = null;
        interactionListener = null;
    }

}
