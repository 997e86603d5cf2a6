package spry.reader.stdf;

import java.io.File;

import spry.input.DataFile;
import spry.model.*;
import spry.model.part.*;

public class StdfLotInsertion extends ActualLotInsertion {
	private MIR mir;

	public StdfLotInsertion() {
	}

	public StdfLotInsertion(File file, MIR mir, DefaultPartResultHolder holder, long finishTime) {
		sourceFile = new DataFile(file);
		fileSize = file.length();
		this.mir = mir;
		lot = new Lot(mir.lotId);
		program = new Program(mir.jobName, mir.jobRev);
		subLot = mir.subLotId;
		testerNode = mir.nodeName;
		testCode = mir.testCode;
		temperature = mir.temperature;
		product = mir.partType;
		testerType = mir.testerType;
		operator = mir.operator;
		startTime = mir.startTime * 1000;
		this.finishTime = finishTime;
		partResultHolder = holder;
		for (PartInsertion part : holder.getParts()) {
			parts++;
			good += part.isFailed() ? 0 : 1;
			bins.add(part.getHardBin(), 1);
		}
	}

	public MIR getMir() {
		return mir;
	}
}
