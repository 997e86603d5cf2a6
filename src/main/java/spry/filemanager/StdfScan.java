package spry.filemanager;

import java.io.*;
import java.util.logging.Logger;

import spry.model.ActualLotInsertion;
import spry.reader.stdf.StdfReader;

/**
 * Reads each STDF file named into jsonDir/&lt;name&gt;.json; one that can't be read gets an
 * insertion with no source file.
 */
public class StdfScan {
	public static void main(String[] args) throws IOException {
		StdfScanClient.jsonDir.mkdirs();
		for (String path : args) {
			File file = new File(path);
			ActualLotInsertion insertion;
			try {
				insertion = new StdfReader().read(file);
			} catch (IOException | RuntimeException e) {
				Logger.getLogger("spry.filemanager").warning("Could not read " + path + ": " + e);
				insertion = new ActualLotInsertion();
			}
			try (Writer writer = new FileWriter(new File(StdfScanClient.jsonDir, file.getName() + ".json"))) {
				StdfScanClient.createGson().toJson(new ActualLotInsertion[] { insertion }, writer);
			}
		}
	}
}
