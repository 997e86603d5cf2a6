/*
 * Command-line entry point that reads each STDF path given and writes it as a one-element JSON
 * array of ActualLotInsertion to the file named by StdfScanClient.makeOutputFile.
 */
package spry.filemanager;

import java.io.*;

import spry.input.DataFile;
import spry.model.ActualLotInsertion;
import spry.reader.stdf.StdfReader;

public class StdfScan {
	public static void main(String[] args) throws IOException {
		StdfScanClient.jsonDir.mkdirs();
		for (String path : args) {
			File file = new File(path);
			ActualLotInsertion insertion;
			try {
				insertion = new StdfReader().read(file);
			} catch (IOException | RuntimeException e) {
				System.err.println("Could not read " + path + ": " + e);
				// An unreadable file still gets an output file, holding an empty insertion.
				insertion = new ActualLotInsertion();
			}
			try (Writer writer = new FileWriter(StdfScanClient.makeOutputFile(new DataFile(file)))) {
				StdfScanClient.createGson().toJson(new ActualLotInsertion[] { insertion }, writer);
			}
		}
	}
}
