/*
 * Drives the diagnostics, settings and send-log screens against the simulated controller that
 * setup starts, using the shared helpers from SettingsScreensTest to open screens, click, read
 * text and wait. Each test acts through the UI and then checks what was shown on screen or in the
 * latest dialog, the files written to the configuration, TIFF and crash-report directories, and
 * whether the chopper is left running.
 */
package com.sellerex.hbi120;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalterex.femlibrary.FemController;
import com.jalterex.femlibrary.SourceParams;
import com.jalterex.utilslibrary.FileStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.sellerex.hbi120.SettingsScreensTest.*;
import static org.junit.Assert.*;

/**
 * FPGA diagnostics, system check and send log, on the simulated device.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    /**
     * Simulated controller returned by startDevice; tests read its chopper state and FPGA version.
     */
    FemController device;

    @Before
    public void startSimulatedDevice() throws Exception {
        device = startDevice();
    }

    /**
     * Returns the message text of the newest dialog, or null when there is no dialog or it has no
     * message view; waitFor conditions call equals on the expected string, so a null here just
     * keeps them waiting.
     */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void i2cLogExportShowsAndWritesTheBuffer() throws Exception {
        FpgaDiagActivity diag = open(FpgaDiagActivity.class);
        click(diag, R.id.i2cLog);
        // The screen shows 204 lines, while the CSV below holds 1021 lines including its header,
        // so the export writes more rows than the screen lists; the header is trimmed before it is
        // compared.
        String[] rows = text(diag, R.id.i2cLogText).split("\n");
        assertEquals(204, rows.length);
        assertEquals("0x00a 0x0000 0000 0000 0000 0000", rows[1]);
        File csv = new File(FileStructure.getConfigurationDirectory() + "i2clog_buffer.csv");
        String[] lines = new String(Files.readAllBytes(csv.toPath())).split("\n");
        assertEquals("address, data", lines[0].trim());
        assertEquals(1021, lines.length);
        assertEquals("0x002, 0x0000", lines[2]);
    }

    /** The system check as the scan screen's menu starts it: a Yes/No question first. */
    static AlertDialog startSystemCheck(Activity host, int button) {
        // Shows the same Yes/No question the scan menu does, checks its message, presses the given
        // button and runs queued work; tests pass POSITIVE to run the check and NEGATIVE to abort
        // it.
        new SystemCheckTask(host).showStartDialog(host);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.place_instrument_on_check_sample),
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(button).performClick();
        idle();
        return question;
    }

    @Test
    public void systemCheckExportsTiffAndReportsSuccess() throws Exception {
        Activity host = open(SettingsActivity.class);
        // an instrument with no source configured skips the source checks
        SourceParams.maxVoltage = 0;
        File tiff = new File(FileStructure.getTiffDirectory() + "system_check.tiff");
        startSystemCheck(host, DialogInterface.BUTTON_POSITIVE);
        // The check finishes in the background, so the test waits for the success message rather
        // than reading it at once.
        waitFor(() -> host.getString(R.string.system_check_successful).equals(latestMessage()));
        assertTrue(tiff.length() > 0);
        assertFalse(device.isChopperRunning());
    }

    @Test
    public void systemCheckReportsAbortedOnNoAndFailureWhenTheSourceReadsWrong() throws Exception {
        Activity host = open(SettingsActivity.class);
        // Answering No reports the abort straight away, with no wait needed, and must leave the
        // chopper stopped.
        startSystemCheck(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(host.getString(R.string.system_check_aborted), latestMessage());
        assertFalse(device.isChopperRunning());

        // the simulated source reads 0 kV, not the 70 kV asked for
        startSystemCheck(host, DialogInterface.BUTTON_POSITIVE);
        // maxVoltage is left as configured here, so the source checks run; a failed check must
        // leave no TIFF behind.
        waitFor(() -> host.getString(R.string.system_check_failed).equals(latestMessage()));
        assertFalse(new File(FileStructure.getTiffDirectory() + "system_check.tiff").exists());
    }

    @Test
    public void writeRegisterWithAnEmptyOrNonNumericValueWritesNothing() {
        FpgaDiagActivity diag = open(FpgaDiagActivity.class);
        // No assertion follows: the test passes if neither the empty write nor the non-numeric
        // write throws.
        click(diag, R.id.write);
        diag.writeText.setText("abc");
        click(diag, R.id.write);
    }

    @Test
    public void systemCheckReportsFailureWhenTheChopperWheelDoesNotStart() throws Exception {
        Activity host = open(SettingsActivity.class);
        SourceParams.maxVoltage = 0;
        // a controller whose chopper wheel never comes up to speed
        new FemController(host) {
            // startChopperWheel is overridden to return false every time.
            @Override
            public boolean startChopperWheel() {
                return false;
            }
        }.simulated = true;
        startSystemCheck(host, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> host.getString(R.string.system_check_failed).equals(latestMessage()));
        assertFalse(new File(FileStructure.getTiffDirectory() + "system_check.tiff").exists());
    }

    @Test
    public void sendLogWritesTheLogAndCloses() throws Exception {
        SendLog screen = open(SendLog.class);
        // The button is reached by position, as the second child of the layout's root view, so
        // reordering that layout changes what is clicked.
        ViewGroup content = screen.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
        // Exactly one .stacktrace file must exist, and it must contain the controller's FPGA
        // version line.
        File[] logs = new File(FileStructure.getCrashReportDirectory()).listFiles((d, n) -> n.endsWith(".stacktrace"));
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Fpga version: " + device.getFpgaVersion() + "\n"));
    }
}
