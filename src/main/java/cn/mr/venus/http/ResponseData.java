/*
 * Read-only envelope of a server reply: a success flag, a message and a typed data payload, all
 * filled from outside this class.
 */
package cn.mr.venus.http;

/**
 * 服务端统一应答：{"success":bool,"message":String,"data":T}
 */
public class ResponseData<T> {

    private boolean success;

    private String message;

    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
