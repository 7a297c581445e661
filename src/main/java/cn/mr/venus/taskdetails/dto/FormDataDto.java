/*
 * Pairs a form template with one filled-in instance of it, so both travel together; each field
 * stays null until its setter is called.
 */
package cn.mr.venus.taskdetails.dto;

/**
 * 表单数据
 * 
 * 
 */
public class FormDataDto {

	private FormDto formDto;//表单模版内容
	private FormInstDto formInstDto;

	public FormInstDto getFormInstDto() {
		return formInstDto;
	}

	public void setFormInstDto(FormInstDto formInstDto) {
		this.formInstDto = formInstDto;
	}

	public FormDto getFormDto() {
		return formDto;
	}

	public void setFormDto(FormDto formDto) {
		this.formDto = formDto;
	}

}
