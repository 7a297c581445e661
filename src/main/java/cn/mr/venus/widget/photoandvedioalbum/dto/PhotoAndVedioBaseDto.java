/*
 * Plain holder for one album entry: its file path, its size in bytes, whether it is a video, the
 * date it was added to the media store and, for a video, its duration in milliseconds with display
 * text. It holds no logic. Whoever builds an entry fills each field through its setter.
 */
package cn.mr.venus.widget.photoandvedioalbum.dto;

/**
 * 相册中的一张照片或一段视频
 */
public class PhotoAndVedioBaseDto {

    private String path;
    // 文件大小（字节）
    private int size;
    private boolean video;
    // 加入媒体库的时间
    private String addDate;
    // 视频时长（毫秒）
    private long vodeoTimes;
    // 视频时长的显示文本
    private String vodeoTimesStr;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSize() {
        return size;
    }

    /**
     * The value is an int, so a size above 2147483647 bytes does not fit.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

    public long getVodeoTimes() {
        return vodeoTimes;
    }

    public void setVodeoTimes(long vodeoTimes) {
        this.vodeoTimes = vodeoTimes;
    }

    public String getVodeoTimesStr() {
        return vodeoTimesStr;
    }

    public void setVodeoTimesStr(String vodeoTimesStr) {
        this.vodeoTimesStr = vodeoTimesStr;
    }
}
