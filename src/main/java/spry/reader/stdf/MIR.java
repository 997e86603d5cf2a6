/*
 * Holds the lot-level header fields read from an STDF file and converts them to and from database
 * rows. getValues lists the eleven stored fields without the id, while the row constructor expects
 * the id at index 0 followed by those eleven in the same order.
 */
package spry.reader.stdf;

public class MIR {
	private Long id;
	String lotId;
	String subLotId;
	String partType;
	String nodeName;
	String testerType;
	String jobName;
	String jobRev;
	String testCode;
	String temperature;
	String operator;
	/**
	 * Seconds as read from the file; StdfLotInsertion multiplies by 1000 to get milliseconds.
	 */
	long startTime;

	public MIR() {
	}

	public MIR(Object[] row) {
		id = (Long) row[0];
		lotId = (String) row[1];
		subLotId = (String) row[2];
		partType = (String) row[3];
		nodeName = (String) row[4];
		testerType = (String) row[5];
		jobName = (String) row[6];
		jobRev = (String) row[7];
		testCode = (String) row[8];
		temperature = (String) row[9];
		operator = (String) row[10];
		// Index 11 must hold a Long; a null or an Integer there throws here.
		startTime = (Long) row[11];
	}

	public Object[] getValues() {
		return new Object[] { lotId, subLotId, partType, nodeName, testerType, jobName, jobRev, testCode, temperature, operator, startTime };
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
