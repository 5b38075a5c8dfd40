/*
 * Copies the create-user spinner's position into the fragment's selectedUserType.
 */
package com.sellerex.hbi120;

import android.view.View;
import android.widget.AdapterView;

class UserTypeSelectedListener implements AdapterView.OnItemSelectedListener {

    final CreateUserFragment fragment;
    
    UserTypeSelectedListener(CreateUserFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        
        // Positions 1 and 2 are copied as they are; the placeholder at 0, or any other position,
        // becomes 0, which submitNewUser rejects. Choosing User at position 2 sets 2.
        switch(position){
            case 1:{
                fragment.selectedUserType = 1;
                break;
            }
            case 2:{
                fragment.selectedUserType = 2;                
                break;
            }
            default:{
                fragment.selectedUserType = 0;              
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
