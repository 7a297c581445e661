/*
 * A form template, holding only the list of its custom fields.
 */
package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.dto.BaseFieldDto;

import java.util.List;

/**
 * 表单模版
 */
public class FormDto {

	/** 自定义字段 */
	private List<BaseFieldDto> custFormField;

	public List<BaseFieldDto> getCustFormField() {
		return custFormField;
	}
}
