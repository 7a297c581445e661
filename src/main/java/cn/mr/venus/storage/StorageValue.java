/*
 * A plain mutable row holder: key, value and the value's format, plus the row id. It performs no
 * parsing; reading a "json" value is left to its users.
 */
package cn.mr.venus.storage;

/**
 * storage.db 中 t_storage 表的一行：param 为键，value 为值，format 为 "normal" 或 "json"
 */
public class StorageValue {

	/**
	 * Row id of the stored entry.
	 */
	private long id;
	private String param;
	private String value;
	private String format;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
