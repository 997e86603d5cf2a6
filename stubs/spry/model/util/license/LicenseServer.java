package spry.model.util.license;

import java.math.BigInteger;
import java.util.*;

/**
 * Stand-in for the licence server, which can't be reached here: it refuses every serial number and
 * knows no expiration date.
 */
public class LicenseServer {
	public static boolean validate(BigInteger serial, Set<Long> keys, long apiKey) {
		return false;
	}

	public static Date getExpiration(BigInteger serial) {
		return null;
	}
}
