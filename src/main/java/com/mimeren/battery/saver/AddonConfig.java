/*
 * Holds no state or behaviour, and its private constructor blocks instances.
 */
package com.mimeren.battery.saver;

@KeepAll
public final class AddonConfig {
	/*******************Constructors**********************************************/
	private AddonConfig() {
	}

}
