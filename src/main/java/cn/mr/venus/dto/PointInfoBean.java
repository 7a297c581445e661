/*
 * Holds an address string with three location fields: baidu is typed as BaiduBean, while gps and
 * gaode are plain Object, so any value fits and readers must check and cast it themselves.
 */
package cn.mr.venus.dto;

public class PointInfoBean {

    private String address;
    private BaiduBean baidu;
    private Object gps;
    private Object gaode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BaiduBean getBaidu() {
        return baidu;
    }

    public void setBaidu(BaiduBean baidu) {
        this.baidu = baidu;
    }

    public Object getGps() {
        return gps;
    }

    public void setGps(Object gps) {
        this.gps = gps;
    }

    public Object getGaode() {
        return gaode;
    }

    public void setGaode(Object gaode) {
        this.gaode = gaode;
    }
}
