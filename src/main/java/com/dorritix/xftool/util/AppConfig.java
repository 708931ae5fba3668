package com.dorritix.xftool.util;

/**
 * Holds app-wide settings. The camera's serial number and firmware version start empty,
 * record15Min (stop a recording at 15 minutes) starts true and converting starts false.
 */
public class AppConfig {
	private String label = "";

	private boolean record15Min = true;
	private boolean converting = false;

	private String serialNumber = "";
	private String firmwareVersion = "";

	private static AppConfig instance = null;
	/**
	 * The single instance is created on the first call.
	 */
	public static AppConfig getInstance() {
		if(instance == null)
			instance = new AppConfig();

		return instance;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setRecord15Min(boolean record15Min) {
		this.record15Min = record15Min;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public boolean isConverting() {
		return converting;
	}

	public boolean isRecord15Min() {
		return record15Min;
	}
}
