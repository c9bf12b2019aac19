package com.pellavo.util;

public class UUID {

	/** 新的随机编号, 32 hex digits without dashes */
	public static String create() {
		// The JDK class is named in full because this class shares its simple name. Dropping the
		// four dashes leaves 32 characters.
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
