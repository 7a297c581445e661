/*
 * Holds one sign record with a sign-in half and a sign-out half. Each half keeps a time string, a
 * GeoPoint, a CoordPoint, a photo ID, a face ID, a description, an exception flag and a state
 * code, so the two halves can be filled at different moments. All members are plain fields with
 * getters and setters, and the class is Serializable.
 */
package cn.mr.venus.attendance.dto;

import cn.mr.venus.geo.GeoPoint;
import cn.mr.venus.geo.track.CoordPoint;

import java.io.Serializable;

public class SignDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized records readable as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 709725490284119797L;

    private String id;

    private String clientId;

    private String userId;

    private String signInTime;

    /**
     * Both a GeoPoint and a CoordPoint are stored for the sign-in, each set through its own
     * accessors; neither is derived from the other here.
     */
    private GeoPoint signInGeo;

    /**
     * 签到坐标点。
     */
    private CoordPoint signInCoordinate;

    private String signInPhotoId;

    private String signInFaceId;

    private String signInDescription;

    /**
     * -1 marks the flag as not yet decided, so a fresh record differs from one explicitly set to
     * 0.
     */
    private int isExcepSignIn = -1;// 标志该次签到是否为异常签到，默认-1，0为否，1为是

    /**
     * Unlike the exception flag, this field has no initializer, so a fresh record reads 0 (normal)
     * rather than -1 (not signed in).
     */
    private int signInState;// 0为正常，1为迟到，2为早退，-1为未签到

    private String signOutTime;

    private GeoPoint signOutGeo;

    /**
     * 签退坐标点。
     */
    private CoordPoint signOutCoordinate;

    private String signOutPhotoId;

    private String signOutFaceId;

    /**
     * Also without an initializer: a record built before sign-out still reports 0 (normal) until
     * -1 is set explicitly.
     */
    private int signOutState;// 0为正常，1为迟到，2为早退，-1为未签到

    private String signOutDescription;

    private int isExcepSignOut = -1;// 标志该次签退是否为异常签退，默认-1，0为否，1为是

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public GeoPoint getSignInGeo() {
        return signInGeo;
    }

    public void setSignInGeo(GeoPoint signInGeo) {
        this.signInGeo = signInGeo;
    }

    public String getSignInPhotoId() {
        return signInPhotoId;
    }

    public void setSignInPhotoId(String signInPhotoId) {
        this.signInPhotoId = signInPhotoId;
    }

    public String getSignInFaceId() {
        return signInFaceId;
    }

    public void setSignInFaceId(String signInFaceId) {
        this.signInFaceId = signInFaceId;
    }

    public String getSignInDescription() {
        return signInDescription;
    }

    public void setSignInDescription(String signInDescription) {
        this.signInDescription = signInDescription;
    }

    /**
     * The accessors are named IsExceptionSignIn while the field is isExcepSignIn, so code working
     * through the getters sees the longer name.
     */
    public int getIsExceptionSignIn() {
        return isExcepSignIn;
    }

    public void setIsExceptionSignIn(int isExcepSignIn) {
        this.isExcepSignIn = isExcepSignIn;
    }

    public int getSignInState() {
        return signInState;
    }

    public void setSignInState(int signInState) {
        this.signInState = signInState;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public void setSignOutTime(String signOutTime) {
        this.signOutTime = signOutTime;
    }

    public GeoPoint getSignOutGeo() {
        return signOutGeo;
    }

    public void setSignOutGeo(GeoPoint signOutGeo) {
        this.signOutGeo = signOutGeo;
    }

    public String getSignOutPhotoId() {
        return signOutPhotoId;
    }

    public void setSignOutPhotoId(String signOutPhotoId) {
        this.signOutPhotoId = signOutPhotoId;
    }

    public String getSignOutFaceId() {
        return signOutFaceId;
    }

    public void setSignOutFaceId(String signOutFaceId) {
        this.signOutFaceId = signOutFaceId;
    }

    public String getSignOutDescription() {
        return signOutDescription;
    }

    public void setSignOutDescription(String signOutDescription) {
        this.signOutDescription = signOutDescription;
    }

    /**
     * The same naming split applies to sign-out: getIsExceptionSignOut and setIsExceptionSignOut
     * reach isExcepSignOut.
     */
    public int getIsExceptionSignOut() {
        return isExcepSignOut;
    }

    public void setIsExceptionSignOut(int isExcepSignOut) {
        this.isExcepSignOut = isExcepSignOut;
    }

    public int getSignOutState() {
        return signOutState;
    }

    public void setSignOutState(int signOutState) {
        this.signOutState = signOutState;
    }

    public CoordPoint getSignInCoordinate() {
        return signInCoordinate;
    }

    /**
     * The sign-in and sign-out coordinates are independent fields; setting one leaves the other
     * null until it is set too.
     */
    public void setSignInCoordinate(CoordPoint signInCoordinate) {
        this.signInCoordinate = signInCoordinate;
    }

    public CoordPoint getSignOutCoordinate() {
        return signOutCoordinate;
    }

    public void setSignOutCoordinate(CoordPoint signOutCoordinate) {
        this.signOutCoordinate = signOutCoordinate;
    }

}
