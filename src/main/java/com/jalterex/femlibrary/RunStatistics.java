package com.jalterex.femlibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Adds up the source run time and keeps the total in milliseconds in a file of the given
 * directory, so it survives a restart.
 */
public class RunStatistics {
	private File file;
	private long totalTime = 0;

	public RunStatistics(String dir) {
		// dir is joined by plain concatenation, so it needs its trailing separator.
		file = new File(dir + "run_statistics.data");
		if (file.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				totalTime = Long.parseLong(reader.readLine());
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void recordRun(float seconds) {
		totalTime += (long) (seconds * 1000.0f);
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(Long.toString(totalTime));
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getTotalTime() {
		return totalTime;
	}
}
