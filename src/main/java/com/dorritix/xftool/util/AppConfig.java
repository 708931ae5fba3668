package com.dorritix.xftool.util;

/**
 * Holds app-wide settings. The paths start as empty strings, enabled starts true and converting
 * starts false.
 */
public class AppConfig {
	private String label = "";

	private boolean enabled = true;
	private boolean converting = false;

	private String sourcePath = "";
	private String exportPath = "";

	private static AppConfig instance = null;
	/**
	 * The single instance is created on the first call.
	 */
	public static AppConfig getInstance() {
		if(instance == null)
			instance = new AppConfig();

		return instance;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public String getExportPath() {
		return exportPath;
	}

	public boolean isConverting() {
		return converting;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
