/*
 * Holds fixed version labels and an image path as shared string constants.
 */
package com.pellavo.Base;

/** 环境变量设置 */
public class EnvironmentVariable {

	/** 基础版开发 */
	public static final String BASE_VERSION = "1.0";
	/** 当前版开发 */
	public static final String CURRENT_VERSION = "1.0";
	/** 测试版 */
	public static final String DEMO_VERSION = "demo";

	public static final String IMAGE_PATH = "/client";

}
