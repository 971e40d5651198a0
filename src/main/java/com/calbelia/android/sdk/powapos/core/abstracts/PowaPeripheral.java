package com.calbelia.android.sdk.powapos.core.abstracts;

/**
 * A device the SDK drives: MCU, printer, cash drawer, USB ports or scanner. PowaPOS sorts the
 * peripherals it is given by the interfaces they implement.
 */
public interface PowaPeripheral {
}
