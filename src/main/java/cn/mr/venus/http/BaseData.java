/*
 * Carries userId and clientId for a request body; both are write-only here and start null.
 */
package cn.mr.venus.http;

/**
 * 请求数据的基类：每个请求都带上当前登录用户的 userId 和 clientId
 */
public class BaseData {

    private String userId;

    private String clientId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
