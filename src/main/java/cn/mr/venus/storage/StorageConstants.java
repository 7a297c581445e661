/*
 * Holds one shared string constant used as a storage parameter name.
 */
package cn.mr.venus.storage;

public class StorageConstants {
	public static final String PARAM_ATTENDANCE = "attendance";
}
