package cn.mr.venus.taskdetails.dto;

import cn.mr.venus.geo.track.CoordPoint;

import java.util.List;

/**
 * 任务位置信息
 * 
 * 
 */
public class PositionInfoDto {

	/** 类型，1-点 2-线 3-面 */
	private int type;
	/**
	 * 排序 ，数值类型，对应地图上的图标序号，同一个任务派发请求内的序号按照1递增，如只有1个地点，则默认位1
	 */
	private int sequence;
	/**
	 * 多个地址点的坐标信息集合
	 */
	private List<CoordPoint> point;

	public int getType() {
		return type;
	}

	/**
	 * sequence has no accessors.
	 */
	public List<CoordPoint> getPoint() {
		return point;
	}

	public void setPoint(List<CoordPoint> point) {
		this.point = point;
	}

}
