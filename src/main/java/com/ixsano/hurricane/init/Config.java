/*
 * Keeps the application settings in static fields, so every Config instance and every static
 * caller shares one set of values. Constructing a Config first installs defaults and then
 * overrides them with anything stored under the user preferences node samx/hurricane, which is
 * split into directories, settings and computation subnodes. Every static setter writes the whole
 * set of settings back to that node at once. baseResultPath is the exception: it is derived at
 * startup and is never persisted.
 */
package com.ixsano.hurricane.init;

import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.UIManager;

public class Config {

	// The file separator
	public static final String FILE_SEP = System.getProperty("file.separator");

	// The base directory
	private static String basePath;

	// The look and feel
	private static String lookAndFeel;

	// Theme
	private static String theme;

	// Use legacy output file format
	private static boolean legacyOutput;

	// Output backscattered electron path
	private static boolean bseOutput;

	// Refresh rate in milliseconds
	private static int refreshMs;

	// Debug level
	private static int debugLevel;

	private static boolean randomize;

	private static int trajectories;
	private static int firstTrajectory;
	private static int lastTrajectory;
	private static boolean useSymbolicGrid;
	private static boolean dontCacheAbsorption;

	/**
	 * These keys are used both as preference keys and, for three of the settings, as Properties
	 * keys in setDefaults.
	 */
	private static final String basePathName = "basePath";
	private static final String lookAndFeelName = "lookAndFeel";
	private static final String themeName = "theme";
	private static final String legacyOutputName = "legacyOutput";
	private static final String bseOutputName = "bseOutput";
	private static final String refreshMsName = "refreshMs";
	private static final String debugLevelName = "debugLevel";
	private static final String randomizeName = "randomize";
	private static final String trajectoriesName = "trajectories";
	private static final String firstTrajectoryName = "firstTrajectory";
	private static final String lastTrajectoryName = "lastTrajectory";
	private static final String useSymbolicGridName = "useSymbolicGrid";

	private static final String dontCacheAbsorptionName = "dontCacheAbsorption";

	// Base path for results
	private static String baseResultPath;

	/**
	 * Defaults must come first, because restorePreferences uses the current field values as the
	 * fallback for any missing key.
	 */
	public Config() {
		buildDefaults();
		getConfig();
	}

	public void save() {
		saveConfig();
	}

	public static String getBasePath() {
		return basePath;
	}

	public static void setBasePath(String basePath) {
		Config.basePath = basePath;
		// saveConfig writes every setting, not just this one.
		saveConfig();
	}

	public static String getLookAndFeel() {
		return lookAndFeel;
	}

	public static void setLookAndFeel(String lookAndFeel) {
		Config.lookAndFeel = lookAndFeel;
		saveConfig();
	}

	public static String getTheme() {
		return theme;
	}

	public static void setTheme(String theme) {
		Config.theme = theme;
		saveConfig();
	}

	public static boolean getLegacyOutput() {
		return legacyOutput;
	}

	public static void setLegacyOutput(boolean legacyOutput) {
		Config.legacyOutput = legacyOutput;
		saveConfig();
	}

	public static boolean getBseOutput() {
		return bseOutput;
	}

	public static void setBseOutput(boolean bseOutput) {
		Config.bseOutput = bseOutput;
		saveConfig();
	}

	public static int getRefreshMs() {
		return refreshMs;
	}

	public static void setRefreshMs(int refreshMs) {
		Config.refreshMs = refreshMs;
		saveConfig();
	}

	public static int getDebugLevel() {
		return debugLevel;
	}

	public static void setDebugLevel(int debugLevel) {
		Config.debugLevel = debugLevel;
		saveConfig();
	}
	
	public static boolean getRandomization() {
		return randomize;
	}

	public static void setRandomization(boolean randomize) {
		Config.randomize = randomize;
		saveConfig();
	}

	public static int getTrajectories() {
		return trajectories;
	}

	public static void setTrajectories(int trajectories) {
		Config.trajectories = trajectories;
		saveConfig();
	}

	public static int getFirstTrajectory() {
		return firstTrajectory;
	}

	public static void setFirstTrajectory(int trajectory) {
		Config.firstTrajectory = trajectory;
		saveConfig();
	}

	public static int getLastTrajectory() {
		return lastTrajectory;
	}

	public static void setLastTrajectory(int trajectory) {
		Config.lastTrajectory = trajectory;
		saveConfig();
	}

	public static boolean getUseSymbolicGrid() {
		return useSymbolicGrid;
	}

	public static void setUseSymbolicGrid(boolean symbolic) {
		Config.useSymbolicGrid = symbolic;
		saveConfig();
	}

	public static boolean getDontCacheAbsorption() {
		return dontCacheAbsorption;
	}

	public static void setDontCacheAbsorption(boolean dontCache) {
		Config.dontCacheAbsorption = dontCache;
		saveConfig();
	}


	private static void buildDefaults() {

		// Get local directory and guess rootPath
		baseResultPath = System.getProperty("user.dir");
		// This strips the last path element from the working directory, so /home/u/app becomes
		// /home/u. If the directory has no separator, i is -1 and substring throws
		// StringIndexOutOfBoundsException.
		int i = baseResultPath.lastIndexOf(FILE_SEP);
		baseResultPath = baseResultPath.substring(0, i);

		// This is the default base path
		basePath = baseResultPath;

		// Default look and feel
		lookAndFeel = UIManager.getSystemLookAndFeelClassName();

		// theme and debugLevel are not reset here. They keep their current static values, which
		// are null and 0 the first time a Config is built.
		legacyOutput = false;
		bseOutput = false;
		refreshMs = 1000;


		randomize = true;
		trajectories = 0;
		firstTrajectory = 0;
		lastTrajectory = 100;
		useSymbolicGrid = true;
		dontCacheAbsorption = true;

	}

	/**
	 * Layout is directories/basePath, settings/look and feel, theme, output flags, refresh and debug
	 * level, and computation/trajectory options. Every value is stored as a string. A null
	 * argument means the root node.
	 */
	public static void savePreferences(Preferences prefs) {

        getDirectoriesPrefs(prefs).put(basePathName, basePath);

		Preferences n = getSettingsPrefs(prefs);
		n.put(lookAndFeelName, lookAndFeel);
		// theme is null unless it was restored or set, and Preferences.put rejects null values,
		// hence the guard. The other puts need non-null basePath and lookAndFeel.
		if (theme != null) n.put(themeName, theme);
		n.put(legacyOutputName, Boolean.toString(legacyOutput));
		n.put(bseOutputName, Boolean.toString(bseOutput));
		n.put(refreshMsName, Integer.toString(refreshMs));
		n.put(debugLevelName, Integer.toString(debugLevel));

		n = getComputationPrefs(prefs);
		n.put(randomizeName, Boolean.toString(randomize));
		n.put(trajectoriesName, Integer.toString(trajectories));
		n.put(firstTrajectoryName, Integer.toString(firstTrajectory));
		n.put(lastTrajectoryName, Integer.toString(lastTrajectory));
		n.put(useSymbolicGridName, Boolean.toString(useSymbolicGrid));
		n.put(dontCacheAbsorptionName, Boolean.toString(dontCacheAbsorption));

	}

	private static void restorePreferences(Preferences prefs) {

		// Each node is created if it is absent, which is what node() does in the Preferences API.
		Preferences directories = getDirectoriesPrefs(prefs);
		Preferences settings = getSettingsPrefs(prefs);
		Preferences computation = getComputationPrefs(prefs);

		// Each get falls back to the current field value, so missing keys keep their defaults.
		// Boolean.valueOf never throws and turns anything other than "true" (in any case) into
		// false. A malformed integer throws and ends the block. For example, a stored refreshMs of
		// "abc" leaves debugLevel and every computation value at their defaults, while the earlier
		// fields are already restored.
		try {
			basePath = directories.get(basePathName, basePath);
			lookAndFeel = settings.get(lookAndFeelName, lookAndFeel);
			theme = settings.get(themeName, theme);
			legacyOutput = Boolean.valueOf(settings.get(legacyOutputName, Boolean.toString(legacyOutput)));
			bseOutput = Boolean.valueOf(settings.get(bseOutputName, Boolean.toString(bseOutput)));
			refreshMs = Integer.valueOf(settings.get(refreshMsName, Integer.toString(refreshMs)));
			debugLevel = Integer.valueOf(settings.get(debugLevelName, Integer.toString(debugLevel)));

			randomize = Boolean.valueOf(computation.get(randomizeName, Boolean.toString(randomize)));
			trajectories = Integer.valueOf(computation.get(trajectoriesName, Integer.toString(trajectories)));
			firstTrajectory = Integer.valueOf(computation.get(firstTrajectoryName, Integer.toString(firstTrajectory)));
			lastTrajectory = Integer.valueOf(computation.get(lastTrajectoryName, Integer.toString(lastTrajectory)));
			useSymbolicGrid = Boolean.valueOf(computation.get(useSymbolicGridName, Boolean.toString(useSymbolicGrid)));
			dontCacheAbsorption = Boolean.valueOf(computation.get(dontCacheAbsorptionName, Boolean.toString(dontCacheAbsorption)));
		} 
		catch (NumberFormatException e) {
		}

	}

	@Override
	public String toString() {
		// Only three of the settings appear in this string.
		return "[" +
		basePathName + "=" + basePath + "," +
		lookAndFeelName + "=" + lookAndFeel + "," +
		randomizeName + "=" + Boolean.toString(randomize) + "]";
	}

	static Preferences getRootPrefs() {
		// This is a path relative to the user root, so the settings are kept per user.
		return Preferences.userRoot().node("samx/hurricane");
	}

	static Preferences getDirectoriesPrefs(Preferences rootPrefs) {
		// A null node falls back to the root node; the same rule holds in the two methods below.
		if (rootPrefs == null) {
			rootPrefs = getRootPrefs();
		}
		return rootPrefs.node("directories");
	}

	static Preferences getSettingsPrefs(Preferences rootPrefs) {
		if (rootPrefs == null) {
			rootPrefs = getRootPrefs();
		}
		return rootPrefs.node("settings");
	}

	static Preferences getComputationPrefs(Preferences rootPrefs) {
		if (rootPrefs == null) {
			rootPrefs = getRootPrefs();
		}
		return rootPrefs.node("computation");
	}

	private void getConfig() {
		restorePreferences(getRootPrefs());
	}

	private static void saveConfig() {
		savePreferences(getRootPrefs());
	}

	public static void setDefaults(Properties p) {
		// Only these three settings are copied. A null value makes Properties.put throw
		// NullPointerException.
		p.put(basePathName, basePath);
		p.put(lookAndFeelName, lookAndFeel);
		p.put(randomizeName, Boolean.toString(randomize));
	}

	public static String getBaseResultPath() {
		return baseResultPath;
	}

	public static void setBaseResultPath(String baseResultPath) {
		// This change is held in memory only; it is not saved to preferences.
		Config.baseResultPath = baseResultPath;
	}

	public static String getArchLibName(String prefix) {
		// Decides from the os.arch suffix alone. "amd64" gives prefix + "64", while "x86" gives
		// prefix unchanged.
		if (System.getProperty("os.arch").endsWith("64"))
			return prefix + "64";
		else
			return prefix;
	}

}
