/*
 * Holds a person's track as a list of PositionInfoDto segments, readable through getTrack only.
 */
package cn.mr.venus.geo.track;

import cn.mr.venus.taskdetails.dto.PositionInfoDto;

import java.util.List;

/**
 * 一个人的轨迹，由若干段组成
 */
public class PersonTrackDto {

	private List<PositionInfoDto> track;

	public List<PositionInfoDto> getTrack() {
		return track;
	}
}
