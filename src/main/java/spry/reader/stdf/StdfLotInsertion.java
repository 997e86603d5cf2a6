/*
 * Turns one parsed STDF file into a lot insertion row. It fills the superclass from the file path
 * and size, the MIR fields and the finish time, then counts parts, good parts and hard-bin totals
 * from the part holder.
 */
package spry.reader.stdf;

import java.io.File;

import spry.model.ActualLotInsertion;
import spry.model.part.*;

public class StdfLotInsertion extends ActualLotInsertion {
	private MIR mir;

	public StdfLotInsertion() {
	}

	public StdfLotInsertion(File file, MIR mir, DefaultPartResultHolder holder, long finishTime) {
		super(new Object[] { file.getPath(), mir.lotId, mir.subLotId, mir.nodeName, mir.testCode, mir.temperature, mir.jobName, mir.jobRev,
				mir.partType, mir.testerType, mir.operator, mir.startTime * 1000, finishTime, file.length(), 0, 0, "" });
		this.mir = mir;
		partResultHolder = holder;
		for (PartInsertion part : holder.getParts()) {
			parts++;
			// E.g. 6 parts with 2 failed give parts 6 and good 4.
			good += part.isFailed() ? 0 : 1;
			bins.add(part.getHardBin(), 1);
		}
	}

	public MIR getMir() {
		return mir;
	}
}
