/*
 * Stores license serial numbers per application name in user preferences as decimal strings and
 * decides whether a serial is usable, handing the key and expiry checks to LicenseServer. A serial
 * passes only if it is non-null, not blacklisted, accepted by LicenseServer.validate, and either
 * has no expiration or expires later than now.
 */
package spry.model.util.license;

import java.math.BigInteger;
import java.util.*;
import java.util.prefs.Preferences;

public class LicenseChecker {
	private static final Preferences prefs = Preferences.userNodeForPackage(LicenseChecker.class);

	public static BigInteger findSerialNumber(String appName) {
		String serial = prefs.get(appName, null);
		return serial == null ? null : new BigInteger(serial);
	}

	public static void saveSerialNumber(String appName, BigInteger serial) {
		prefs.put(appName, serial.toString());
	}

	public static boolean VerifyValidSerialNumber(BigInteger serial, Set<Long> keys, Set<BigInteger> blackList, long apiKey) {
		if (serial == null || blackList.contains(serial))
			return false;
		Date expiration = getExpiration(serial);
		return LicenseServer.validate(serial, keys, apiKey) && (expiration == null || expiration.after(new Date()));
	}

	public static Date getExpiration(BigInteger serial) {
		return serial == null ? null : LicenseServer.getExpiration(serial);
	}
}
