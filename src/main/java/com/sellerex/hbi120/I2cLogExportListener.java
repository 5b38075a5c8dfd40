/*
 * Dumps an FPGA register area when clicked: shows it as text rows and saves it as a two-column CSV
 * file. It first asks the FPGA for a block of 1020 words, then reads each word by address and
 * formats it twice, once for the on-screen view and once for the CSV. After saving, it broadcasts
 * a media scan so the file shows up to other apps.
 */
package com.sellerex.hbi120;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalterex.utilslibrary.FileStructure;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

class I2cLogExportListener implements View.OnClickListener {
	final FpgaDiagActivity activity;

	I2cLogExportListener(FpgaDiagActivity activity) {
		this.activity = activity;
	}
	/** read the I2cLog buffer, show it and export it as a csv file */
	@Override
	public void onClick(View v) {
		String newline = System.getProperty("line.separator");
		StringBuilder csv = new StringBuilder();
		csv.append("address, data"+newline);
		String rows = "";
		// 1020 words read five per pass gives 204 passes and byte offsets 0x000 to 0x7f6.
		int dwords = 1020;
		activity.fpga.readRegisterBlock( (short)0xC000, dwords );
		// Each pass reads five consecutive 16-bit registers at byte offsets i*2 to i*2+8, so the
		// next pass (i+5) starts right after them; for i=5 the offsets are 0x00a, 0x00c, 0x00e,
		// 0x010 and 0x012.
		for (int i = 0; i < dwords; i += 5) {
			short d0 = activity.fpga.readRegister((short) (0x4000 + i*2));
			short d1 = activity.fpga.readRegister((short) (0x4000 + i*2 + 2));
			short d2 = activity.fpga.readRegister((short) (0x4000 + i*2 + 4));
			short d3 = activity.fpga.readRegister((short) (0x4000 + i*2 + 6));
			short d4 = activity.fpga.readRegister((short) (0x4000 + i*2 + 8));
			// The view gets one line per pass labelled with its first offset; %04x on a short
			// prints its 16-bit two's complement, so negative values still take four hex digits.
			rows += String.format("0x%03x 0x%04x %04x %04x %04x %04x\n", (i * 2), d0, d1, d2, d3, d4);
			// The CSV gets one "offset, value" line per register, its offset being (i+k)*2 for the
			// k-th of the five words.
			csv.append(String.format("0x%03x, 0x%04x\n0x%03x, 0x%04x\n0x%03x, 0x%04x\n0x%03x, 0x%04x\n0x%03x, 0x%04x\n",
					(i * 2), d0, (i+1) * 2, d1, (i+2) * 2, d2, (i+3) * 2, d3, (i+4) * 2, d4));
		}
		activity.i2cLogText.setText(rows);
		// Any earlier export is deleted and replaced, so the file only ever holds the latest dump.
		File f = new File(FileStructure.getConfigurationDirectory()+"i2clog_buffer.csv");
		try {
			if (f.exists())
				f.delete();
			f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			OutputStreamWriter ow = new OutputStreamWriter(fos);
			try {
				ow.write(csv.toString());
				ow.flush();
			} finally {
				ow.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(f)));

	}
}
