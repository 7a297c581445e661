/*
 * A filled form to be sent, identified by form id and module. The form id and module can only be
 * written, while the field values can be written and read back.
 */
package cn.mr.venus.taskdetails.dto;

import java.util.Map;

/**
 * 表单实例：按字段名 colName 保存填写的值
 */
public class FormInstDto {

	private String formId;
	/** 所属模块，如 MODULE_TASK */
	private String module;
	/**
	 * Values of any type, keyed by field name.
	 */
	private Map<String, Object> formFieldInst;

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Map<String, Object> getFormFieldInst() {
		return formFieldInst;
	}

	public void setFormFieldInst(Map<String, Object> formFieldInst) {
		this.formFieldInst = formFieldInst;
	}
}
