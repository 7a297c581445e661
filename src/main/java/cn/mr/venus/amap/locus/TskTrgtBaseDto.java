/*
 * Common base for a task target located on a track: its coordinate, target and region ids and
 * names, a visit count, and the user and device ids. Subclasses such as TskTrgtForTrackDto add
 * nested lists on top of these fields, which are only stored and returned.
 */
package cn.mr.venus.amap.locus;

import cn.mr.venus.geo.track.CoordPoint;

/**
 * 任务点或者其他的公共的dto
 * 
 */
public class TskTrgtBaseDto {

    private CoordPoint coordinate;// 位置
    private String tskTrgtId;// 任务点id
    private String tskTrgtName;// 任务点名称
    private String tskRgnId;// 任务区域id
    private String tskRgnName;// 任务区域名称
    /**
     * A primitive int, so it reads 0 rather than null when the reply leaves it out.
     */
    private int visitTskTrgtTimes;// 巡考点比对之后拜访的次数
    private String userId;// 用户id
    private String clientId;// 设备id

    public CoordPoint getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(CoordPoint coordinate) {
        this.coordinate = coordinate;
    }

    public String getTskTrgtId() {
        return tskTrgtId;
    }

    public void setTskTrgtId(String tskTrgtId) {
        this.tskTrgtId = tskTrgtId;
    }

    public String getTskTrgtName() {
        return tskTrgtName;
    }

    public void setTskTrgtName(String tskTrgtName) {
        this.tskTrgtName = tskTrgtName;
    }

    public String getTskRgnId() {
        return tskRgnId;
    }

    public void setTskRgnId(String tskRgnId) {
        this.tskRgnId = tskRgnId;
    }

    public String getTskRgnName() {
        return tskRgnName;
    }

    public void setTskRgnName(String tskRgnName) {
        this.tskRgnName = tskRgnName;
    }

    public int getVisitTskTrgtTimes() {
        return visitTskTrgtTimes;
    }

    public void setVisitTskTrgtTimes(int visitTskTrgtTimes) {
        this.visitTskTrgtTimes = visitTskTrgtTimes;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public String toString() {
        // Prints tskTrgtId first and labels the coordinate as geo, so the order and names differ
        // from the field declarations, e.g. TskTrgtBaseDto{tskTrgtId='5', geo=...,
        // tskTrgtName='X', ..., visitTskTrgtTimes=2, ...}.
        return "TskTrgtBaseDto{" +
                "tskTrgtId='" + tskTrgtId + '\'' +
                ", geo=" + coordinate +
                ", tskTrgtName='" + tskTrgtName + '\'' +
                ", tskRgnId='" + tskRgnId + '\'' +
                ", tskRgnName='" + tskRgnName + '\'' +
                ", visitTskTrgtTimes=" + visitTskTrgtTimes +
                ", userId='" + userId + '\'' +
                ", clientId='" + clientId + '\'' +
                '}';
    }
}
