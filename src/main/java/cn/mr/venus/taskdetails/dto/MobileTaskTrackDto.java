/*
 * Gathers what is needed to show one candidate's movement against a task: the candidate's id and
 * name, the task's trigger point, the latest known coordinate, the list of track points and a
 * deviation range. All fields start null or 0 and are filled through the setters.
 */
package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.dto.PointDto;
import cn.mr.venus.geo.track.PersonTrackDto;

import java.util.List;

public class MobileTaskTrackDto
{
	private String candidateId;
	/**
	 * 任务的触发地点
	 */
	private PointDto taskAddress;
	/** 最新坐标 */
	private PointDto latestCoordinate;
	/** 轨迹 */
	private List<PersonTrackDto> track;
	/** 偏差范围 */
	private int range;
	/** 任务接收人 */
	private String candidateName;

	public PointDto getTaskAddress() {
		return taskAddress;
	}

	public void setTaskAddress(PointDto taskAddress) {
		this.taskAddress = taskAddress;
	}

	/**
	 * The range is an int with no unit stated in this class; 0 when never set.
	 */
	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getCandidateId()
	{
		return candidateId;
	}

	public void setCandidateId(String candidateId)
	{
		this.candidateId = candidateId;
	}

	public PointDto getLatestCoordinate()
	{
		return latestCoordinate;
	}

	public void setLatestCoordinate(PointDto latestCoordinate)
	{
		this.latestCoordinate = latestCoordinate;
	}

	/**
	 * Returns the stored list itself, not a copy; null until set.
	 */
	public List<PersonTrackDto> getTrack()
	{
		return track;
	}

	public void setTrack(List<PersonTrackDto> track)
	{
		this.track = track;
	}

	public String getCandidateName() {
		return candidateName;
	}

	public void setCandidateName(String candidateName) {
		this.candidateName = candidateName;
	}
}
