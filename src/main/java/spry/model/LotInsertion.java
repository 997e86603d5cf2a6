/*
 * Read-only view of one lot insertion's header, bins and part results, apart from setLot. The
 * table models, report runner and background processor read lots and source files through it.
 */
package spry.model;

import java.util.Date;

import spry.input.DataFile;
import spry.model.bin.BinSummaryList;
import spry.model.part.DefaultPartResultHolder;

public interface LotInsertion {
	DataFile getSourceFile();

	Lot getLot();

	void setLot(Lot lot);

	Program getProgram();

	DefaultPartResultHolder getPartResultHolder();

	String getSubLot();

	String getTesterNode();

	String getTestCode();

	String getTemperature();

	String getProduct();

	String getTesterType();

	String getOperator();

	Date getStart();

	Date getFinish();

	long getFileSize();

	int getParts();

	int getGood();

	BinSummaryList getBins();
}
