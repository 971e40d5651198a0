/*
 * Holds validated configuration for the internal printer, in the type that
 * PowaPrinter.setPrinterSettings accepts. Each setter checks its argument and throws PowaException
 * when it is out of range; otherwise it stores the value and returns this, so calls chain, e.g.
 * new PowaPrinterSettings().setLeftMargin(10).setPrintingQuality(5). The constructor goes through
 * the same setters, so the defaults obey the same rules.
 */
package com.calbelia.android.sdk.powapos.core.dataobjects;

import com.calbelia.android.sdk.powapos.common.base.PowaException;
import com.calbelia.android.sdk.powapos.core.PowaPOSEnums;

/**
 * Settings For the Internal Printer
 */
public class PowaPrinterSettings {
    protected int leftMargin;
    protected int printingArea;
    protected int printingQuality;
    protected int barCodeNarrowWidth;
    protected int barCodeWideWidth;
    protected PowaPOSEnums.PowaPrintingSpeed printingSpeed;

    /**
     * Because the defaults go through the setters, changing one of them to an out-of-range value
     * would make construction itself throw.
     */
    public PowaPrinterSettings() {
        setLeftMargin(0);
        setPrintingQuality(0);
        setPrintingArea(576);
        setBarCodeNarrowWidth(2);
        setBarCodeWideWidth(6);
        setPrintingSpeed(PowaPOSEnums.PowaPrintingSpeed.AUTOMATIC);
    }

    /**
     * Accepts 0 to 576 inclusive, so 576 passes and 577 throws. The check runs before the
     * assignment, so a rejected value leaves the old margin in place.
     */
    public PowaPrinterSettings setLeftMargin(int leftMargin) {
        if (leftMargin < 0 || leftMargin > 576)
            throw new PowaException("PowaPrinterSettingsInfo", "Left Margin must be between 0 and 576.");
        this.leftMargin = leftMargin;
        return this;
    }

    /**
     * Only negative values are rejected; there is no upper bound, and the value is not compared
     * with the left margin.
     */
    public PowaPrinterSettings setPrintingArea(int printingArea) {
        if (printingArea < 0) {
            throw new PowaException("PowaPrinterSettingsInfo", "Printing Area cannot be less than 0.");
        }
        this.printingArea = printingArea;
        return this;
    }

    /**
     * Accepts 0 through 11 inclusive; -1 or 12 throws.
     */
    public PowaPrinterSettings setPrintingQuality(int printingQuality) {
        if (printingQuality < 0 || printingQuality > 11) {
            throw new PowaException("PowaPrinterSettingsInfo", "Print Quality must be between 0 and 11.");
        }
        this.printingQuality = printingQuality;
        return this;
    }

    public int getPrintingArea() {
        return printingArea;
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getPrintingQuality() {
        return printingQuality;
    }

    public int getBarCodeNarrowWidth() {
        return barCodeNarrowWidth;
    }

    /**
     * Accepts 1 to 255, and zero fails the <= 0 test. The narrow and wide widths are checked
     * separately, so nothing requires narrow to be smaller than wide.
     */
    public PowaPrinterSettings setBarCodeNarrowWidth(int barCodeNarrowWidth) {
        if (barCodeNarrowWidth <= 0 || barCodeNarrowWidth > 255) {
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Narrow Width must be between 1 and 255.");
        }
        this.barCodeNarrowWidth = barCodeNarrowWidth;
        return this;
    }

    public int getBarCodeWideWidth() {
        return barCodeWideWidth;
    }

    public PowaPrinterSettings setBarCodeWideWidth(int barCodeWideWidth) {
        if (barCodeWideWidth <= 0 || barCodeWideWidth > 255) {
            throw new PowaException("PowaPrinterSettingsInfo", "Bar Code Wide Width must be between 1 and 255.");
        }
        this.barCodeWideWidth = barCodeWideWidth;
        return this;
    }

    public PowaPOSEnums.PowaPrintingSpeed getPrintingSpeed() {
        return printingSpeed;
    }

    /**
     * This is the only setter without a check, so any value, null included, is stored.
     */
    public PowaPrinterSettings setPrintingSpeed(PowaPOSEnums.PowaPrintingSpeed printingSpeed) {
        this.printingSpeed = printingSpeed;
        return this;
    }
}
