/*
 * A service person's id and name, read-only.
 */
package cn.mr.venus.task;

/**
 * 服务人员
 */
public class ServiceUserDto {

    private String userId;
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
