/*
 * Checked exception that carries a numeric status code alongside its message, -1 unless one is
 * given; DzHttpUtil fills it with the HTTP response code of a non-200 reply.
 */
package com.syrovia.net;

public class DzException extends Exception
{
    private static final long serialVersionUID = -4414340320441755690L;

    private int statusCode = -1;

    // 网络请求错误
    public static final int CODE_HTTPREQUEST_FAILED = 1;

    public int getStatusCode()
    {
        return this.statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public DzException(Exception e)
    {
        super(e);
    }

    public DzException(String msg)
    {
        super(msg);
    }

    public DzException(String msg, int statusCode)
    {
        super(msg);
        this.statusCode = statusCode;
    }

}
