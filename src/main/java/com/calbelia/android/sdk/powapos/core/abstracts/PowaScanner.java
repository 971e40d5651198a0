package com.calbelia.android.sdk.powapos.core.abstracts;

import com.calbelia.android.sdk.powapos.common.dataobjects.PowaDeviceObject;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;
import com.calbelia.android.sdk.powapos.core.dataobjects.PowaScannerInfo;

import java.util.List;

/**
 * Scanner connectivity and Information
 */
public interface PowaScanner extends PowaPeripheral {

    /**
     * Sets a scanner to auto scan
     * @param value
     */
    void setScannerAutoScan(boolean value);

    /**
     * Makes the scanner beep
     * @param beep
     */
    void scannerBeep(PowaPOSEnums.PowaScannerBeep beep);

    /**
     * Gets Scanner information
     * @return
     */
    PowaScannerInfo getScannerInformation();

    /**
     * Sets a scanner to be your main scanner
     * @param device
     */
    public void selectScanner(PowaDeviceObject device);

    /**
     * Returns selected scanner
     * @return
     */
    public PowaDeviceObject getSelectedScanner();

    /**
     * Returns available scanners
     * @return
     */
    public List<PowaDeviceObject> getAvailableScanners();

}
