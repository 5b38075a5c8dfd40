/*
 * A diagnostic screen for reading and writing registers through the FemController singleton, with
 * an I2C log export button. onCreate fills the address spinner with even addresses and hands this
 * activity to the listeners for selection, read, write and export; lastAddress, the two address
 * lists and the package-visible views are the state they share.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalterex.femlibrary.FemController;

import java.util.ArrayList;

public class FpgaDiagActivity extends Activity {

    FemController fpga;
    private Button readButton;
    private Button writeButton;
    TextView readText;
    EditText writeText;
    private WrapperSpinner addressSpinner;
    private Button i2cLogButton;
    TextView i2cLogText;

    Integer lastAddress = 0;
    /**
     * Parallel lists: index i holds the label and the numeric value of the same address.
     */
    ArrayList addressLabels = new ArrayList();
    ArrayList addressValues = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpgadiag);

        this.fpga = FemController.getInstance();

        this.readButton = (Button) findViewById(R.id.read);
        this.writeButton = (Button) findViewById(R.id.write);
        this.readText = (TextView) findViewById(R.id.readText);
        this.writeText = (EditText) findViewById(R.id.writeText);
        this.addressSpinner = (WrapperSpinner) findViewById(R.id.addressList);
        this.i2cLogButton = (Button) findViewById(R.id.i2cLog);
        this.i2cLogText = (TextView) findViewById(R.id.i2cLogText);

        // Adds the even addresses 0 to 254, 128 entries, labelled in lowercase hex without
        // padding; for example index 5 is label "0xa" with value 10.
        for (Integer i = 0; i < 256; i = i + 2) {
            this.addressLabels.add("0x" + Integer.toHexString(i));
            this.addressValues.add(i);
        }
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, this.addressLabels);
        this.addressSpinner.setAdapter(dataAdapter);
        // This listener is called even when the same address is selected again.
        this.addressSpinner.setOnItemSelectedEvenIfUnchangedListener(new AddressSelectedListener(this));

        this.readButton.setOnClickListener(new ReadRegisterClickListener(this));
        this.writeButton.setOnClickListener(new WriteRegisterClickListener(this));
        this.i2cLogButton.setOnClickListener(new I2cLogExportListener(this));
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
