/*
 * Holds the header values of one tested lot insertion, either filled by a reader or rebuilt from a
 * lot_insertion database row. The row constructor relies on the column order of
 * LotInsertionTableModel.COLUMNS and reverses its bin encoding, so those two places must change
 * together.
 */
package spry.model;

import java.io.File;
import java.util.Date;

import com.google.common.base.Splitter;

import spry.input.DataFile;
import spry.model.bin.BinSummaryList;
import spry.model.part.DefaultPartResultHolder;

public class ActualLotInsertion implements LotInsertion {
	protected DataFile sourceFile;
	protected Lot lot;
	protected Program program;
	protected DefaultPartResultHolder partResultHolder;
	protected String subLot;
	protected String testerNode;
	protected String testCode;
	protected String temperature;
	protected String product;
	protected String testerType;
	protected String operator;
	protected long startTime;
	protected long finishTime;
	protected long fileSize;
	protected int parts;
	protected int good;
	protected BinSummaryList bins = new BinSummaryList();

	/**
	 * Leaves every field null or zero except an empty bin list; StdfScan writes this form when a
	 * file cannot be read.
	 */
	public ActualLotInsertion() {
	}

	/**
	 * Index order matches COLUMNS: path, lot, sub-lot, tester node, test code, temperature,
	 * program name, revision, product, tester type, operator, start, finish, size, parts, good,
	 * bins. The casts fail if the database returns other types.
	 */
	public ActualLotInsertion(Object[] row) {
		sourceFile = new DataFile(new File((String) row[0]));
		lot = new Lot((String) row[1]);
		subLot = (String) row[2];
		testerNode = (String) row[3];
		testCode = (String) row[4];
		temperature = (String) row[5];
		program = new Program((String) row[6], (String) row[7]);
		product = (String) row[8];
		testerType = (String) row[9];
		operator = (String) row[10];
		startTime = (Long) row[11];
		finishTime = (Long) row[12];
		fileSize = (Long) row[13];
		parts = (Integer) row[14];
		good = (Integer) row[15];
		// Parses the "bin=count" list written by saveLotInsertion, so "1=90,5=10" adds 90 parts to
		// bin 1 and 10 parts to bin 5; an empty string adds none.
		Splitter.on(',').omitEmptyStrings().withKeyValueSeparator('=').split((String) row[16])
				.forEach((bin, count) -> bins.add(Integer.parseInt(bin), Integer.parseInt(count)));
	}

	public DataFile getSourceFile() {
		return sourceFile;
	}

	public Lot getLot() {
		return lot;
	}

	public void setLot(Lot lot) {
		this.lot = lot;
	}

	public Program getProgram() {
		return program;
	}

	public DefaultPartResultHolder getPartResultHolder() {
		return partResultHolder;
	}

	public String getSubLot() {
		return subLot;
	}

	public String getTesterNode() {
		return testerNode;
	}

	public String getTestCode() {
		return testCode;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getProduct() {
		return product;
	}

	public String getTesterType() {
		return testerType;
	}

	public String getOperator() {
		return operator;
	}

	/**
	 * Builds a new Date from epoch milliseconds on each call; an unset time gives the epoch.
	 */
	public Date getStart() {
		return new Date(startTime);
	}

	public Date getFinish() {
		return new Date(finishTime);
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getParts() {
		return parts;
	}

	public int getGood() {
		return good;
	}

	public BinSummaryList getBins() {
		return bins;
	}
}
