package cn.mr.venus.http;

/**
 * 请求包装，序列化为 {"data": ...}，作为表单字段 reqJson 发送
 */
public class RequestData<T> {

    private T data;

    public void setData(T data) {
        this.data = data;
    }
}
