/*
 * Records who gathered data for a task, when, and which kind of operation it was, as a plain bean.
 */
package cn.mr.venus.taskdetails.dto;

public class MobileMyTaskOperRecDto
{
	private String gathererId;

	/**
	 * The date is kept as a string, so parsing and format are up to the caller.
	 */
	private String gatherDate;

	/**
	 * Defaults to 0 when the setter is never called.
	 */
	private int operationType;

	public String getGathererId()
	{
		return gathererId;
	}

	public void setGathererId(String gathererId)
	{
		this.gathererId = gathererId;
	}

	public String getGatherDate()
	{
		return gatherDate;
	}

	public void setGatherDate(String gatherDate)
	{
		this.gatherDate = gatherDate;
	}

	public int getOperationType()
	{
		return operationType;
	}

	public void setOperationType(int operationType)
	{
		this.operationType = operationType;
	}
}
