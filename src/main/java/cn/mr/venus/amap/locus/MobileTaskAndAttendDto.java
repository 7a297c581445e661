/*
 * Result object that TrackHttpService's two track queries take from the data element of a
 * ResponseData reply. It groups a person's track points, the task targets tied to that track,
 * device and user ids, an attendance SignDto and a total time, each a plain field with getter and
 * setter.
 */
package cn.mr.venus.amap.locus;

import cn.mr.venus.attendance.dto.SignDto;
import cn.mr.venus.geo.track.PersonTrackDto;

import java.util.List;

public class MobileTaskAndAttendDto {
    private List<PersonTrackDto> track;
    private List<TskTrgtForTrackDto> tskTrgts;
    private String clientId;
    private String userId;
    private SignDto signDto;
    /**
     * Kept as a String, so no unit or format is checked here; it holds whatever text the reply
     * carries.
     */
    private String totalTime;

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

    public List<PersonTrackDto> getTrack() {
        return track;
    }

    public void setTrack(List<PersonTrackDto> track) {
        this.track = track;
    }

    public List<TskTrgtForTrackDto> getTskTrgts() {
        return tskTrgts;
    }

    public void setTskTrgts(List<TskTrgtForTrackDto> tskTrgts) {
        this.tskTrgts = tskTrgts;
    }

    public SignDto getSignDto() {
        return signDto;
    }

    public void setSignDto(SignDto signDto) {
        this.signDto = signDto;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

}
