/*
 * Reads and writes a printer's Bluetooth settings over a StarIOPort whose name must start with
 * "BT:". A caller opens the port, may call loadSetting to copy the printer's current values into
 * fields, changes them through the validating setters, then calls apply, which writes the settings
 * the printer supports and finishes with a flash-write command. Each read sends a short command
 * and waits in getPrinterResponse for the echoed command, data and a zero terminator; the first
 * data byte tells whether the printer supports that setting. Each write sends a command carrying a
 * two-byte length and the text or value, and getWriteResponse plus the caller's status check
 * reject failure replies.
 */
package com.starmicronics.stario;

import android.os.SystemClock;

import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSecurity;
import com.starmicronics.stario.StarBluetoothManager.StarBluetoothSettingCapability;
import com.starmicronics.stario.StarBluetoothManager.StarDeviceType;

import java.util.ArrayList;
import java.util.List;

public class StandardBluetoothManager implements IStarBluetoothManager {
	private String portName = null;
	private String portSettings = null;
	/**
	 * Null until open succeeds and set back to null by close; every private command method writes
	 * and reads through it, so they all need an open port.
	 */
	StarIOPort port = null;
	/**
	 * Only a default: the constructor always overwrites it, and the same value bounds each wait
	 * for a reply.
	 */
	private int timeoutMillis = 10000;

	private String bluetoothDeviceName = null;
	private String iOSPortName = null;
	private String bleName = null;
	private String pinCode = null;
	/**
	 * Set only after getPort succeeds; apply and loadSetting refuse to run while it is false.
	 */
	private boolean opened = false;

	private boolean autoConnect = false;
	private boolean pairingPermission = true;
	private StarBluetoothSecurity securityType = StarBluetoothSecurity.DISABLE;	

	private StarDeviceType devicetype = StarDeviceType.StarDeviceTypeDesktopPrinter;

	/*--> Capabilities Flag <--*/
	private boolean checkCapability = false;
	/**
	 * Each capability starts as NOSUPPORT and changes only when loadSetting runs; apply writes a
	 * setting only when its capability is SUPPORT.
	 */
	private StarBluetoothSettingCapability pinCodeCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability deviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability iAPNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability bleNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability scrLevelCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability autoConnectCapability = StarBluetoothSettingCapability.NOSUPPORT;
	private StarBluetoothSettingCapability pairingPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;

	public StandardBluetoothManager(String portName, String portSettings, int timeoutMillis, StarDeviceType devicetype) throws StarIOPortException {
		// A null portName fails here with a NullPointerException before any field is set.
		if (!portName.startsWith("BT:")) {
			throw new StarIOPortException("This fuction is available form the bluetooth interface.");
		}

		// Each instance keeps its own port name and settings.
		this.portName = portName;
		this.portSettings = portSettings;
		this.timeoutMillis = timeoutMillis;
		this.devicetype = devicetype;
	}

	/**
	 * Records only whether a PIN code can be set; the printer's PIN code is never read back into a
	 * field.
	 */
	private void checkPinCodeCapability() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x31
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);
		// Index 5 is the first byte after the 5-byte echoed command; getPrinterResponse returns
		// only after the echo matched and at least 7 bytes arrived, so this index exists. A zero
		// data byte means the setting is not supported.
		if (response[5] == 0x00) {
			pinCodeCapability = StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			pinCodeCapability = StarBluetoothSettingCapability.SUPPORT;
		}
	}

	private void connectToPrinter(String portName, String portSettings) throws StarIOPortException {
		port = StarIOPort.getPort(portName, portSettings, timeoutMillis);
	}

	/**
	 * Joins the pieces in list order into one new array, e.g. a 7-byte header and an 8-byte name
	 * give a 15-byte array with the name starting at offset 7.
	 */
	private static byte[] convertFromListByteArrayTobyteArray(List<byte[]> ByteArray) {
		int dataLength = 0;

		for (int i = 0; i < ByteArray.size(); i++) {
			dataLength = dataLength + ByteArray.get(i).length;
		}

		int distPosition = 0;
		byte[] byteArray = new byte[dataLength];

		for (int i = 0; i < ByteArray.size(); i++) {
			System.arraycopy(ByteArray.get(i), 0, byteArray, distPosition, ByteArray.get(i).length);
			distPosition = distPosition + ByteArray.get(i).length;
		}

		return byteArray;
	}

	private boolean getAutoConnectSetting() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x35
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);
		// Zero means unsupported and returns false; any other byte means supported, and only 0x30
		// means enabled.
		if (response[5] == 0x00) {
			autoConnectCapability = StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			autoConnectCapability = StarBluetoothSettingCapability.SUPPORT;
			if (response[5] == 0x30) {
				return true;
			}
		}

		return false;
	}

	private String getBleDeviceName() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x36
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);

		String bleDeviceName = null;
		if (response[5] == 0x00) {
			bleNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
		}
		else {
			bleNameCapability = StarBluetoothSettingCapability.SUPPORT;
			// Takes the text between the echo and the trailing terminator using the platform
			// default charset, e.g. a 10-byte reply of 5 echo bytes, 4 text bytes and a zero gives
			// length 10 - 5 - 1 = 4.
			bleDeviceName = new String(response, 5, response.length - 5 - 1 /* '\0'-terminated */);
		}

		return bleDeviceName;
	}

	private String getDeviceName() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x32
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);

		String deviceNameString = null;
		if (response[5] == 0x00) {
			deviceNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			deviceNameCapability = StarBluetoothSettingCapability.SUPPORT;
			deviceNameString = new String(response, 5, response.length - 5 - 1 /* '\0'-terminated */);
		}

		return deviceNameString;
	}

	/**
	 * Makes no printer query: it marks the setting unsupported and returns true.
	 */
	private boolean getPairingPermissionSetting() {
		pairingPermissionCapability = StarBluetoothSettingCapability.NOSUPPORT;
		return true;
	}

	/**
	 * Polls the port until the reply starts with an exact echo of the command and contains the
	 * ending byte after it, then returns all bytes read so far; a negative read, a wrong echo or
	 * running past the deadline throws.
	 */
	private byte[] getPrinterResponse(byte[] commandToSendToPrinter, byte ending, int timeoutMillis) throws StarIOPortException {
		int receivedDataLength = 0;
		byte[] receivedData = null;
		byte[] receivedDataTmp = new byte[256];

		// The difference test stays correct even if the millisecond clock is far from zero.
		long limitTime = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() - limitTime <= 0) {
			// Waits before every read, including the first, so the printer has time to answer the
			// command just written.
			SystemClock.sleep(100);

			// Appends into the same 256-byte buffer at the current fill position, asking for no
			// more than the space left.
			int newReceivedDataLength = port.readPort(receivedDataTmp, receivedDataLength, 256 - receivedDataLength);
			if (newReceivedDataLength < 0) {
				throw new StarIOPortException("Could not read the response data.");
			}

			receivedDataLength += newReceivedDataLength;
			// Rebuilt on each pass so the returned array is exactly as long as the bytes received.
			receivedData = new byte[receivedDataLength];
			System.arraycopy(receivedDataTmp, 0, receivedData, 0, receivedDataLength);

			// For a 5-byte command this needs at least 7 bytes: the echo, one data byte and the
			// terminator.
			if (receivedDataLength >= ((commandToSendToPrinter.length) + 1 /* Re.Dt */ + 1 /* ETX */)) {
				// CheckCommand
				boolean checkFlag = true;
				for (int i = 0; i < commandToSendToPrinter.length; i++) {
					if (commandToSendToPrinter[i] != receivedData[i]) {
						checkFlag = false;
						break;
					}
				}
				if (!checkFlag) {
					// A wrong echo throws at once instead of waiting for more data.
					throw new StarIOPortException("Read unexpected response data.");
				}

				// CheckEnding
				boolean endingFoundFlag = false;
				// Scans backward from the newest byte down to the first data byte; a 0xFF met
				// before the ending stops the scan, so the loop keeps polling. E.g. 1B 1C 26 52 32
				// 41 00 finds 00 at index 6 and returns.
				for (int i = receivedDataLength - 1; i >= commandToSendToPrinter.length; i--) {
					if (receivedData[i] == ending) {
						endingFoundFlag = true;
						break;
					}
					if (receivedData[i] == (byte) 0xFF) {
						break;
					}
				}
				if (endingFoundFlag) {
					return receivedData;
				}
			}
		}

		throw new StarIOPortException("Occured the timeout during reading the response data.");
	}

	/**
	 * A data byte of 0x33 means PINCODE; zero (unsupported) and every other value give DISABLE.
	 * The local variable shadows the field, which only the public loadSetting updates.
	 */
	private StarBluetoothSecurity getSecurity() throws StarIOPortException {
		StarBluetoothSecurity securityType = StarBluetoothSecurity.DISABLE;

		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x33
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);
		if (response[5] == 0x00) {
			scrLevelCapability = StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			scrLevelCapability = StarBluetoothSettingCapability.SUPPORT;
			if (response[5] == 0x33) {
				securityType = StarBluetoothSecurity.PINCODE;
			}
		}

		return securityType;
	}

	/**
	 * Reads a write reply into a 128-byte buffer and returns the bytes received once at least four
	 * are there and the header and status byte are valid; otherwise it throws.
	 */
	private byte[] getWriteResponse(int timeoutMillis) throws StarIOPortException {
		int receivedDataLength = 0;
		byte[] receivedData = new byte[128];
		byte[] receivedDataTmp = new byte[128];

		long limitTime = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() - limitTime <= 0) {
			int newReceivedDataLength = port.readPort(receivedDataTmp, receivedDataLength, 128 - receivedDataLength);
			if (newReceivedDataLength < 0) {
				throw new StarIOPortException("Could not read the response data.");
			}

			receivedDataLength += newReceivedDataLength;

			// The decision is made as soon as 4 bytes are present. The header 1B 1C 26 must be
			// followed by a status of 0x30, 0x31 or 0x32; any other header throws.
			if (receivedDataLength >= 4) {
				if ((receivedDataTmp[0] == 0x1B) && (receivedDataTmp[1] == 0x1C) && (receivedDataTmp[2] == 0x26)
						&& ((receivedDataTmp[3] == 0x30) || (receivedDataTmp[3] == 0x31) || (receivedDataTmp[3] == 0x32))) {
					byte[] writeData = new byte[receivedDataLength];
					System.arraycopy(receivedDataTmp, 0, writeData, 0, receivedDataLength);
					receivedData = writeData;

					break;
				}
				else {
					throw new StarIOPortException("Read unexpected response data.");
				}
			}

			// Unlike getPrinterResponse, the first read happens without a wait and the sleep comes
			// after each short read.
			SystemClock.sleep(100);
		}

		// Reached only when the deadline passed with fewer than four bytes, since a valid
		// four-byte reply breaks out of the loop and an invalid one throws.
		if (receivedDataLength < 4) {
			throw new StarIOPortException("Occured the timeout during reading the response data.");
		}

		return receivedData;
	}

	/**
	 * Same reply layout as getDeviceName: a zero data byte means unsupported, otherwise the text
	 * up to the terminator is returned.
	 */
	private String get_iAPname() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x52, 0x34
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);
		byte[] response = getPrinterResponse(commandToSendToPrinter, (byte) 0x00, timeoutMillis);

		String iOSPortNameString = null;
		if (response[5] == 0x00) {
			iAPNameCapability = StarBluetoothSettingCapability.NOSUPPORT;
		} else {
			iAPNameCapability = StarBluetoothSettingCapability.SUPPORT;
			iOSPortNameString = new String(response, 5, response.length - 5 - 1 /* '\0'-terminated */);
		}

		return iOSPortNameString;
	}

	/**
	 * The query order is fixed because each command's reply is read fully before the next command
	 * is written on the same port.
	 */
	private void loadSetting(boolean checkCapability) throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}

		if (checkCapability) {
			// Only refresh the capability flags; the queried values are discarded.
			checkPinCodeCapability();
			getDeviceName();
			get_iAPname();
			getBleDeviceName();
			getAutoConnectSetting();
			getSecurity();
			getPairingPermissionSetting();
		}
		else {
			// PinCode
			checkPinCodeCapability();

			//DeviceName
			bluetoothDeviceName = getDeviceName();
			
			// iAP
			iOSPortName = get_iAPname();

			//BLE
			bleName = getBleDeviceName();

			// AutoConnect
			autoConnect = getAutoConnectSetting();

			//Security & Permission
			securityType = getSecurity();
			// The full mode overwrites every field it reads, including values set through the
			// setters but not yet applied.
			pairingPermission = getPairingPermissionSetting();
		}

		// Set in both modes so apply skips its own capability pass afterwards.
		this.checkCapability = true;
	}

	/**
	 * The value byte defaults to 0x31 and becomes 0x30 for true, the same byte
	 * getAutoConnectSetting treats as enabled.
	 */
	private void setAutoConnectSetting(boolean value) throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x35, 0x01, 0x00, 0x31
		};
		if (value) {
			commandToSendToPrinter[7] = 0x30;
		}
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getWriteResponse(timeoutMillis);
		// The final reply byte holds the status: 0x32 and 0x31 throw, and 0x30, the only other
		// status getWriteResponse accepts, means success.
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void setBleName(String bleDeviceNameString) throws StarIOPortException {
		List<byte[]> array = new ArrayList<byte[]>();

		array.add(new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x36, (byte) (bleDeviceNameString.length() % 256), (byte) (bleDeviceNameString.length() / 256)
		});
		array.add(bleDeviceNameString.getBytes());

		byte[] result = convertFromListByteArrayTobyteArray(array);
		port.writePort(result, 0, result.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void setDeviceName(String bluetoothDeviceNameString) throws StarIOPortException {
		List<byte[]> array = new ArrayList<byte[]>();

		array.add(new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x32, (byte) (bluetoothDeviceNameString.length() % 256), (byte) (bluetoothDeviceNameString.length() / 256)
		});
		array.add(bluetoothDeviceNameString.getBytes());

		byte[] result = convertFromListByteArrayTobyteArray(array);
		port.writePort(result, 0, result.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * A PIN code from setPinCode is 4 to 16 letters or digits, so its length fits in the low byte
	 * and the high byte is zero.
	 */
	private void setNewPinCode(String pinCodeString) throws StarIOPortException {
		List<byte[]> array = new ArrayList<byte[]>();

		array.add(new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x31, (byte) (pinCodeString.length() % 256), (byte) (pinCodeString.length() / 256)
		});
		array.add(pinCodeString.getBytes());

		byte[] result = convertFromListByteArrayTobyteArray(array);
		port.writePort(result, 0, result.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void setPairingPermissionSetting() {
	}

	private void setSecuritySetting(StarBluetoothSecurity mode) throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x33, 0x01, 0x00, 0x31
		};
		// Only PINCODE writes 0x33; any other mode, null included, keeps 0x31.
		if (mode == StarBluetoothSecurity.PINCODE) {
			commandToSendToPrinter[7] = 0x33;
		}
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	private void set_iAPname(String iAPNameString) throws StarIOPortException {
		List<byte[]> array = new ArrayList<byte[]>();

		array.add(new byte[] {
				0x1B, 0x1C, 0x26, 0x53, 0x34, (byte) (iAPNameString.length() % 256), (byte) (iAPNameString.length() / 256)
		});
		array.add(iAPNameString.getBytes());

		byte[] result = convertFromListByteArrayTobyteArray(array);
		port.writePort(result, 0, result.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned the non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned the error response from printer.");
		}
	}

	/**
	 * Sends only the four-byte header with no length or data; the status check matches the other
	 * writes.
	 */
	private void writeSettingsToFlash() throws StarIOPortException {
		byte[] commandToSendToPrinter = new byte[] {
				0x1B, 0x1C, 0x26, 0x57
		};
		port.writePort(commandToSendToPrinter, 0, commandToSendToPrinter.length);

		byte[] response = getWriteResponse(timeoutMillis);
		if (response[response.length - 1] == (byte) 0x32) {
			throw new StarIOPortException("Returned write non-supported response from printer.");
		} else if (response[response.length - 1] == (byte) 0x31) {
			throw new StarIOPortException("Returned write error response from printer.");
		}
	}

	/**
	 * Writes only settings the printer reports as supported; string settings left null by the
	 * setters are skipped.
	 */
	public void apply() throws StarIOPortException {
		if (!isOpened()) {
			throw new StarIOPortException("Do not open a port.");
		}

		// Without a prior loadSetting, checks capabilities only, so values set through the setters
		// are not replaced by the printer's.
		if (!checkCapability) {
			loadSetting(true);
		}

		if (deviceNameCapability == StarBluetoothSettingCapability.SUPPORT && bluetoothDeviceName != null) {
			setDeviceName(bluetoothDeviceName);
		}
		
		if (iAPNameCapability == StarBluetoothSettingCapability.SUPPORT && iOSPortName != null) {
			set_iAPname(iOSPortName);
		}

		if (bleNameCapability == StarBluetoothSettingCapability.SUPPORT && bleName != null) {
			setBleName(bleName);
		}

		// Written whenever supported, so the default false is sent if setAutoConnect was never
		// called.
		if (autoConnectCapability == StarBluetoothSettingCapability.SUPPORT) {
			setAutoConnectSetting(autoConnect);
		}

		if (scrLevelCapability == StarBluetoothSettingCapability.SUPPORT) {
			setSecuritySetting(securityType);
		}

		if (pinCodeCapability == StarBluetoothSettingCapability.SUPPORT && pinCode != null) {
			setNewPinCode(pinCode);
		}

		// Runs last, so it is reached only when every earlier write succeeded; an exception in any
		// of them leaves this step undone.
		writeSettingsToFlash();
	}

	/**
	 * Clears the port and the flag even though fields and capability flags keep their values for a
	 * later open.
	 */
	public void close() throws StarIOPortException {
		StarIOPort.releasePort(port);
		port = null;

		opened = false;
	}

	public boolean getAutoConnect() {
		return autoConnect;
	}

	public StarBluetoothSettingCapability getAutoConnectCapability() {
		return autoConnectCapability;
	}

	public String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	public StarBluetoothSettingCapability getBluetoothDeviceNameCapability() {
		return deviceNameCapability;
	}
	
	public StarDeviceType getDeviceType() {
		return devicetype;
	}

	public boolean getPairingPermission() {
		return true;
	}

	public StarBluetoothSettingCapability getPairingPermissionCapability() {
		return pairingPermissionCapability;
	}

	public String getPinCode() {
		return pinCode;
	}

	public StarBluetoothSettingCapability getPinCodeCapability() {
		return pinCodeCapability;
	}

	public String getPortName() {
		return portName;
	}

	public String getPortSettings() {
		return portSettings;
	}

	public StarBluetoothSecurity getSecurityType() {
		return securityType;
	}

	public StarBluetoothSettingCapability getSecurityTypeCapability() {
		return scrLevelCapability;
	}

	public int getTimeoutMillis() {
		return timeoutMillis;
	}
	
	public String getiOSPortName() {
		return iOSPortName;
	}
	
	public StarBluetoothSettingCapability getiOSPortNameCapability() {
		return iAPNameCapability;
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * Reads every value from the printer, replacing any changes made through the setters since the
	 * last apply.
	 */
	public void loadSetting() throws StarIOPortException {
		loadSetting(false);
	}

	/**
	 * Calling it on an open manager does nothing, so the existing port is kept.
	 */
	public void open() throws StarIOPortException {
		if (isOpened()) {
			return;
		}

		try {
			connectToPrinter(portName, portSettings);

			opened = true;
		} catch (StarIOPortException e) {
			// On failure the port is released and cleared, leaving the manager closed so open can
			// be retried.
			StarIOPort.releasePort(port);
			port = null;

			opened = false;

			throw e;
		}
	}

	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	/**
	 * A null name clears both the Bluetooth and BLE names, so apply writes neither.
	 */
	public void setBluetoothDeviceName(String bluetoothDeviceName) throws StarIOPortException {
		if (bluetoothDeviceName == null) {
			this.bluetoothDeviceName = bluetoothDeviceName;
			this.bleName = bluetoothDeviceName;
			return;
		}

		// Accepts 1 to 16 characters; an empty name is rejected here rather than used to clear the
		// setting.
		if ((bluetoothDeviceName.length() <= 0) || (bluetoothDeviceName.length() > 16)) {
			throw new StarIOPortException("Invalid bluetooth device name length. length = " + bluetoothDeviceName.length());
		}

		// Allows letters, digits, space and the listed punctuation, all single-byte characters,
		// and the same value becomes the BLE name below.
		if (!bluetoothDeviceName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
			throw new StarIOPortException("Invalid bluetooth device name characters.");
		}

		this.bluetoothDeviceName = bluetoothDeviceName;
		this.bleName = bluetoothDeviceName;
	}

	public void setPairingPermission(boolean pairingPermission) {
	}

	/**
	 * A null PIN code clears the field, so apply skips the PIN write.
	 */
	public void setPinCode(String pinCode) throws StarIOPortException {
		if (pinCode == null) {
			this.pinCode = pinCode;
			return;
		}

		// Length 4 to 16 inclusive, e.g. "123" throws and "1234" passes the length check.
		if ((pinCode.length() < 4) || (pinCode.length() > 16)) {
			throw new StarIOPortException("Invalid pincode characters length. length = " + pinCode.length());
		}

		if (!pinCode.toString().matches("^[0-9a-zA-Z]+$")) {
			throw new StarIOPortException("Invalid pincode characters.");
		}

		this.pinCode = pinCode;
	}

	/**
	 * No validation: a null type is stored and apply then writes the 0x31 value byte.
	 */
	public void setSecurityType(StarBluetoothSecurity securityType) {
		this.securityType = securityType;
	}
	
	/**
	 * Same length and character rules as the Bluetooth device name, but only the iOS port name
	 * field is set.
	 */
	public void setiOSPortName(String iAPName) throws StarIOPortException {
		if (iAPName == null) {
			this.iOSPortName = iAPName;
			return;
		}

		if ((iAPName.length() <= 0) || (iAPName.length() > 16)) {
			throw new StarIOPortException("Invalid iOS port name length. length = " + iAPName.length());
		}

		if (!iAPName.toString().matches("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$")) {
			throw new StarIOPortException("Invalid iOS port name characters.");
		}

		this.iOSPortName = iAPName;
	}
}
