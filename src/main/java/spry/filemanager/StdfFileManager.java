/*
 * Starts the application and holds its single service object. main checks the stored license
 * serial against the static key set and blacklist. If it passes, getInstance builds the singleton,
 * which creates options and the SQL DAOs, loads the DataStoreList and starts the background
 * processor; the UI is then created unless "-headless" was given. The RECEIVE_FILES option starts
 * or stops a network listen server whose incoming directory is added to the store list. The same
 * key and blacklist check is kept in validationCall so the license error dialog can test a newly
 * entered serial.
 */
package spry.filemanager;

import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import spry.input.DataFile;
import spry.model.tables.StatSummaryTableModel;
import spry.model.util.license.LicenseChecker;
import spry.output.DatabaseConnectionManager;
import spry.qlc.dao.DaoSingletonManager;
import spry.qlc.dao.SqlDaoManager;
import spry.server.ListenServer;
import spry.util.FileUtils;
import spry.util.NewOptionsManager;
import spry.util.VersionFile;

/** 
 * Application entry point and singleton that manages the STDF file store, background processing and licensing
 */
public class StdfFileManager {
	public static final String appNameForLicense="QuickLoadCentral";
	public static final String app="QuickLoad-Central";
	
	/**
	 * Port passed to the listen server each time enableFileListener runs.
	 */
	private static final int SERVER_PORT=26094;
	
	public static final int debug=0;
	
	//Option names
	public static final String ONLY_SHOW_FILTERED="Only Show Files When Filter is Set";
	public static final String YIELD_TOOL_MODE="Save All Data in DB (Postgres Only)";
	public static final String REPORT_LOGGING="Extra Logging of Report Generation";
	public static final String REMEMBER_GENERATED="Remember Generated Files";
	public static final String RECEIVE_FILES="Receive Files Over the Network";
	
	private static Set<Long> keys=new TreeSet<Long>();
	
	/**
	 * Created lazily under the class lock in getInstance and never reset.
	 */
	private static StdfFileManager instance=null;
	
	// Data & GUI components
	DataStoreList storeList;
	
	// Singleton instances
	Logger logger=Logger.getLogger("spry.filemanager");
	/**
	 * Field initializers run before the constructor body, so both singletons exist by the time the
	 * constructor calls sbp.init.
	 */
	StdfBackgroundProcessor sbp=StdfBackgroundProcessor.getInstance();
	ReportRunner reportRunner=ReportRunner.getReportRunner();
	/**
	 * Set in the static block below; handed to the license error dialog when startup verification
	 * fails.
	 */
	private static Function<BigInteger, Boolean> validationCall;
	
	private DaoSingletonManager daoManager=null;
	
	private static final long apiKey=999999999l;
	
	/**
	 * Don't use this, use getInstance()
	 */
	private StdfFileManager() {
		// Create options
		NewOptionsManager.getInstance().createOption("Remove Deleted Files From Dashboard", Boolean.TRUE, null);
		NewOptionsManager.getInstance().createOption(YIELD_TOOL_MODE, Boolean.FALSE, null);
		NewOptionsManager.getInstance().createOption(REPORT_LOGGING, Boolean.FALSE, null);
		NewOptionsManager.getInstance().createOption(REMEMBER_GENERATED, Boolean.TRUE, null);
		// Must run before the DataStoreList is built, because that constructor receives daoManager
		// and would otherwise get null.
		initializeDaos();
		// Load from database
		storeList=new DataStoreList(daoManager);
		// The option is created before it is read, so the check that follows always finds a value;
		// the listener then follows later changes.
		NewOptionsManager.getInstance().createOption(RECEIVE_FILES, Boolean.FALSE, null);
		if (NewOptionsManager.getInstance().optionIsTrue(RECEIVE_FILES)) {
			enableFileListener();
		}
		NewOptionsManager.getInstance().addListener((String optionName, Object newValue)->{
			if (optionName.equals(RECEIVE_FILES)) {
				if (newValue.equals(Boolean.TRUE)) {
					enableFileListener();
				} else {
					disableFileListener();
				}
			}
		});
		// The processor is given the store list before it is told to run in the background.
		sbp.init(storeList);
		sbp.runInBackground();
		storeList.logCounts();
	}
	
	void enableFileListener() {
		File incomingDir=new File(FileUtils.getAppDir(), "server_incoming");
		if (incomingDir.exists() && !incomingDir.isDirectory()) { 
			// Deleting a plain file with the directory's name lets the mkdir below create the
			// directory in its place.
			incomingDir.delete(); // A plain file is in the way of the directory
		}
		if (!incomingDir.exists()) {
			incomingDir.mkdir();
		}
		ListenServer.getInstance().run(incomingDir, SERVER_PORT);
		// The incoming directory is registered as a store after the server starts, so received
		// files become part of the store list.
		storeList.addStores(ImmutableList.of(incomingDir));
	}
	
	void disableFileListener() {
		// Only stops the server; the incoming directory stays registered in the store list.
		ListenServer.getInstance().stop();
	}
	
	public void initializeDaos() {
		daoManager=new SqlDaoManager();
	}
	
	public String getAboutString() {
		String vmVersion=System.getProperty("java.vm.version");
		String javaVersion=System.getProperty("java.version");
		String javaHome=System.getProperty("java.home");
		BigInteger num=LicenseChecker.findSerialNumber("QuickLoadCentral");
		String lineSep=System.getProperty("line.separator"); 
		StringBuilder sb=new StringBuilder();
		sb.append(app);
		sb.append(" version ");
		sb.append(getVersion());
		sb.append(lineSep);
		sb.append("Copyright Northwind Labs, 2012-2025");
		sb.append(lineSep);
		sb.append("Built ");
		sb.append(makeBuildDate());
		sb.append(lineSep);
		sb.append("Current database ");
		sb.append(DatabaseConnectionManager.getInstance().getLocationValue());
		sb.append(lineSep);
		sb.append("Java VM version ").append(vmVersion).append(lineSep);
		sb.append("Java version: ").append(javaVersion).append(lineSep);
		sb.append("Java Home ").append(javaHome).append(lineSep);
		String osName=System.getProperty("os.name");
		String osVersion=System.getProperty("os.version");
		sb.append("OS: ").append(osName).append(" Version ").append(osVersion).append(lineSep);
		sb.append(lineSep);
		sb.append("License ");
		// A serial that cannot be found is shown as "Unknown".
		sb.append(num==null ? "Unknown" : num.toString());
		sb.append(lineSep);
		Date expiration=LicenseChecker.getExpiration(num);
		// The expiry line is only written when LicenseChecker reports an expiration date for this
		// serial.
		if (expiration!=null) {
			DateFormat dateParser=new SimpleDateFormat("MM/dd/yyyy");
			sb.append("Temporary license will expire on ").append(dateParser.format(expiration)).append(".");
		}
		sb.append(lineSep);
		//Third-party acknowledgements
		sb.append("Includes components developed by the Apache Commons project");
		sb.append(lineSep);
		sb.append("Includes components developed by JIDE Software, Yuvi Masonry, Google, JFree.org, Qoppa Software and the Apache Commons project\n");
		sb.append("See https://github.com/ymasory/OrangeExtensions/blob/master/LICENSE for Yuvi Masonry copyright information\n");
		sb.append("See http://www.apache.org/licenses/ for Apache Commons license and copyright information\n");
		sb.append("PDF Technology by Qoppa Software, LLC www.qoppa.com\n");
		sb.append("See http://commons.apache.org/ for information about the Apache Commons project\n");
		sb.append("The Google Guava libary is used under the Apache license. \n");
		sb.append("See https://code.google.com/p/guava-libraries/source/checkout for source information\n");
		sb.append("See http://www.jfree.org/index.html for information about the JFreeChart and JCommon libraries \n\tpublished by JFree.org under the LGPL.  LGPL information is available at http://www.gnu.org/licenses/lgpl.html\n");
		sb.append("Custom modifications to JFreeChart are published at https://git.example/jfreechart-quickeditmods\n");
		return sb.toString();
	}

	/** Returns a stat summary table model for the given files
	 * 
	 * @param it files to process
	 * @return table model, or null if the files could not be read
	 */
	public StatSummaryTableModel getStatsModel(Collection<DataFile> it) {
		try {
			StatSummaryTableModel model=StatSummaryTableModel.loadForFiles(it, false, true);
			// Loaded files that lack detailed stats have all their stats computed before the model
			// is returned.
			if (!model.hasDetailedStats()) {
				model.updateAllStats(null);
			}
			return model;
		} catch (IOException io) {
			// An IOException is logged and turned into a null return; any other exception reaches
			// the caller.
			logger.warning(io.toString());
			return null;
		}
	}
	
	public boolean getBatchProcessingEnabled() {
		Preferences prefs=Preferences.userNodeForPackage(StdfFileManager.class);
		// Defaults to true when the preference has never been stored.
		return prefs.getBoolean("BatchProcessingEnabled", true);
	}
	
	public void setBatchProcessingEnabled(boolean newValue) {
		Preferences prefs=Preferences.userNodeForPackage(StdfFileManager.class);
		// The processor is only started or stopped when reportRunner is non-null, but the
		// preference is saved either way.
		if (reportRunner!=null) {
			if (newValue) {
				sbp.start();
			} else {
				sbp.stop();
			}
		}
		prefs.putBoolean("BatchProcessingEnabled", newValue);
		
	}
	
	
	
	static StdfFileManager getInstance() {
		// Every call takes the lock, so two threads starting at once still build only one
		// instance.
		synchronized (StdfFileManager.class) {
			if (instance==null) {
				instance=new StdfFileManager();
			}
		}
		return instance;
	}

	public String getVersion() {
		String version=VersionFile.getVersionFromLoader(getClass().getClassLoader(), "/spry/filemanager/" + app + ".version");
			
		// Falls back to a fixed version string when the resource is missing, empty or reads
		// "Unknown".
		if (version==null || version.isEmpty() || version.equals("Unknown")) {
			version="1.4.101";
		}
		return version;
	}

	public String makeBuildDate() {
		String buildDate=null;
		// get build date from jar file 
		File jar=new File("quickEditPro.jar");
		// The build date is the modification time of the first of two jar names found in the
		// working directory, or "Unknown" if neither exists.
		if (!jar.exists()) {
			jar=new File("QuickEdit.jar");
		}
		if (jar.exists()) {
			Date bd=new Date(jar.lastModified());
			DateFormat df=new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			buildDate=df.format(bd);
		}

		if (buildDate==null) {
			return "Unknown";
		}
		return buildDate;
	}
	
	
	public DaoSingletonManager getDaoManager() {
		return daoManager;
	}
	
	public void setDaoManager(DaoSingletonManager value) {
		daoManager=value;
	}
	
	/**
	 * The blacklist is declared before the static block, so it is already initialized when the
	 * block adds to it; moving the block above this field would leave blackList null there.
	 */
	static Set<BigInteger> blackList = new TreeSet<BigInteger>();
	
	static {
		//License keys
		keys.add(111111111l);
		keys.add(222222222l);
		keys.add(333333333l);
		keys.add(444444444l);
		keys.add(555555555l);
		keys.add(666666666l);
		//Blacklisted serial numbers
		blackList.add(BigInteger.valueOf(777777777l));
		blackList.add(BigInteger.valueOf(888888888l));
		// Uses the same keys, blacklist and apiKey as verifyLicense, so a serial accepted by the
		// dialog passes the startup check too.
		validationCall=(BigInteger num)->LicenseChecker.VerifyValidSerialNumber(num, keys, blackList, apiKey);
	}

	public static void main(String args[]) {
		try {
			boolean verified=verifyLicense();
			if (verified) {
				getInstance();
				boolean headless=false;
				// Any argument equal to "-headless" suppresses the UI, and all other arguments are
				// ignored; the singleton, and so background processing, still starts.
				if (args.length>0) {
					for (int i=0; i<args.length; i++) {
						if (args[i].equals("-headless")) {
							headless=true;
						}
					}
				}
				if (!headless) {
					QuickLoadCentralUI.create();
				}
			} else {
				// When the dialog reports that a license was set, the singleton starts but this
				// path never creates the main UI.
				boolean setLicense=QuickLoadCentralUI.showLicenseErrorDialog(validationCall);
				if (setLicense) {
					getInstance();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			StringWriter sw=new StringWriter();
			PrintWriter pw=new PrintWriter(sw);
			e.printStackTrace(pw);
			try {
				JOptionPane.showMessageDialog(null, "Error starting up: "+e.toString()+", please report this to technical support");
				JOptionPane.showMessageDialog(null, "More details for tech support: "+sw.toString());
			} catch (Throwable t) {
			}
		}
	}
	
	protected static Function<BigInteger, Boolean> getValidation() {
		return validationCall;
	}
	
	protected static boolean verifyLicense() {
		BigInteger serial=LicenseChecker.findSerialNumber(appNameForLicense);
		boolean verified=LicenseChecker.VerifyValidSerialNumber(serial, keys, blackList, apiKey);
		return verified;
	}
}
