/*
 * Maps full 128-bit UUID strings to display names for the GATT services and characteristics it
 * knows, and returns a caller-given name for any other UUID.
 */
package com.galtania.util;

import java.util.HashMap;

/**
 * 已知的GATT服务与特征的名称
 */
public class SampleGattAttributes {
	/**
	 * Filled once in the static block; every key is a lower-case string.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	/** 通知开关描述符（0x2902） */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	static {
		attributes.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
		attributes.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
		attributes.put("0000ff01-0000-1000-8000-00805f9b34fb", "816A Command");
		attributes.put("0000ff02-0000-1000-8000-00805f9b34fb", "816A Data");
	}

	/**
	 * Matching is exact string equality, so a UUID in upper case or short form is not found and
	 * defaultName, which may be null, comes back.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
