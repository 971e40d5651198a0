/*
 * Stand-in for StarIO's Bluetooth settings manager interface, which com.starmicronics:stario
 * 2.10.1 keeps package-private under another name. The project's StandardBluetoothManager
 * implements it; nothing calls through it, so it declares no members.
 */
package com.starmicronics.stario;

public interface IStarBluetoothManager {
}
