/*
 * Read-only result of the newest-version check: the download flag, the package path and the new
 * version string.
 */
package cn.mr.venus.dto;

/**
 * 新版本信息（getNewestApkVersion.do）
 */
public class UpdateInfoDto {

    /**
     * 是否需要下载新版本
     */
    private boolean neededDownload;

    /**
     * 安装包在更新服务器上的路径
     */
    private String downLoadUrl;

    private String newVersion;

    /**
     * False when absent, so a missing flag means no download is offered.
     */
    public boolean isNeededDownload() {
        return neededDownload;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }
}
