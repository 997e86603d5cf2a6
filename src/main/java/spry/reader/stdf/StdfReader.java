/*
 * Parses an STDF file in one pass into a StdfLotInsertion. Each record is a 4-byte header, holding
 * a 2-byte body length and two type bytes, followed by the body. The reader dispatches on the type
 * and fills a MIR, per-test summaries and part results keyed by head and site, keeping the last
 * finish time. Results gather in openParts until the closing record for the same head and site
 * moves that part into the holder.
 */
package spry.reader.stdf;

import java.io.*;
import java.nio.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import spry.model.BasicSummary;
import spry.model.equipment.TesterHeadSite;
import spry.model.part.*;

public class StdfReader {
	public StdfLotInsertion read(File file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			byte[] header = new byte[4];
			in.readFully(header);
			// A value of 1 in this byte selects big-endian and any other value little-endian; the
			// byte after it is skipped.
			ByteOrder order = in.readUnsignedByte() == 1 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
			in.skip(1);
			MIR mir = null;
			DefaultPartResultHolder holder = new DefaultPartResultHolder();
			Map<TesterHeadSite, PartInsertion> openParts = new HashMap<>();
			long finishTime = 0;
			while (true) {
				try {
					// End of file while reading a header ends the loop, even partway through one;
					// end of file inside a body propagates as EOFException.
					in.readFully(header);
				} catch (EOFException eof) {
					break;
				}
				// The length is unsigned: bytes 0x10 0x00 mean 16 in little-endian and 4096 in
				// big-endian.
				byte[] body = new byte[ByteBuffer.wrap(header).order(order).getShort() & 0xFFFF];
				in.readFully(body);
				ByteBuffer b = ByteBuffer.wrap(body).order(order);
				// Type and subtype combine as type<<8|subtype, e.g. 15 and 10 give 3850.
				int type = header[2] << 8 | header[3];
				if (type == (1 << 8 | 10)) {
					mir = new MIR();
					// This is an absolute read at offset 4, so the position is unchanged; the mask
					// makes the signed int an unsigned value.
					mir.startTime = b.getInt(4) & 0xFFFFFFFFL;
					b.position(15);
					mir.lotId = string(b);
					mir.partType = string(b);
					mir.nodeName = string(b);
					mir.testerType = string(b);
					mir.jobName = string(b);
					mir.jobRev = string(b);
					mir.subLotId = string(b);
					mir.operator = string(b);
					// The two strings between operator and test code are read only to move past
					// them.
					string(b);
					string(b);
					mir.testCode = string(b);
					mir.temperature = string(b);
				} else if (type == (15 << 8 | 10)) {
					// Reads the test number, head and site, then a flag byte whose 0x80 bit marks
					// a failed result.
					long number = b.getInt() & 0xFFFFFFFFL;
					TesterHeadSite headSite = new TesterHeadSite(b.get() & 0xFF, b.get() & 0xFF);
					boolean failed = (b.get() & 0x80) != 0;
					b.get();
					float result = b.getFloat();
					BasicSummary<TesterHeadSite> summary = holder.getBasicSummaryList().get(headSite, number);
					// The first string is the test name; the optional remainder gives units and
					// limits.
					summary.describe(string(b), null, null, null);
					if (b.hasRemaining()) {
						string(b);
						int optFlag = b.get();
						b.position(b.position() + 3);
						float low = b.getFloat();
						float high = b.getFloat();
						// Arguments are evaluated left to right, so the units string is read after
						// both limits. A limit is kept only when none of its flag bits are set:
						// 0x50 for low, 0xA0 for high.
						summary.describe(null, string(b), (optFlag & 0x50) == 0 ? (double) low : null, (optFlag & 0xA0) == 0 ? (double) high : null);
					}
					summary.add(result, failed);
					// The first result seen for a head and site opens a new part for it.
					openParts.computeIfAbsent(headSite, PartInsertion::new).getResults().put(number, (double) result);
				} else if (type == (5 << 8 | 20)) {
					TesterHeadSite headSite = new TesterHeadSite(b.get() & 0xFF, b.get() & 0xFF);
					// A closing record with no preceding results still produces a part.
					PartInsertion part = openParts.containsKey(headSite) ? openParts.remove(headSite) : new PartInsertion(headSite);
					boolean failed = (b.get() & 0x08) != 0;
					b.getShort();
					part.setBins(b.getShort() & 0xFFFF, b.getShort() & 0xFFFF, failed);
					holder.getParts().add(part);
				} else if (type == (1 << 8 | 20)) {
					// Seconds are converted to milliseconds; a later record of this type
					// overwrites an earlier one.
					finishTime = (b.getInt() & 0xFFFFFFFFL) * 1000;
				}
			}
			if (mir == null)
				throw new IOException(file + " has no MIR");
			return new StdfLotInsertion(file, mir, holder, finishTime);
		}
	}

	/**
	 * Reads a length-prefixed string, e.g. bytes 03 'v' 'd' 'd' give "vdd". It returns null when
	 * the body is exhausted, which is how optional trailing fields are treated.
	 */
	private static String string(ByteBuffer b) {
		if (!b.hasRemaining())
			return null;
		byte[] chars = new byte[b.get() & 0xFF];
		b.get(chars);
		return new String(chars, StandardCharsets.ISO_8859_1);
	}
}
