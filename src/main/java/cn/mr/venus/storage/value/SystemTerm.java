/*
 * Holds the display names for seven system terms, identified by the PARAM_FLAG key. Each getter
 * lazily fills a null field with its Chinese default, such as 任务 for the task term, stores it, and
 * returns it. A value set through a setter wins over the default. Setting a field back to null
 * makes the next get restore the default. Getters therefore never return null, and a getter call
 * also writes to the object.
 */
package cn.mr.venus.storage.value;

public class SystemTerm
{
    /**
     * 参数标识
     */
    public static final String PARAM_FLAG = "system_term";

    private String TASK;

    private String ORG;

    private String WORKJECT;

    private String WORKREGION;

    private String USER;

    private String PATROL;

    private String EVENT;

    public String getTASK()
    {
        // The default is written into the field, not just returned, so later reads return that
        // same string instance until a setter replaces it.
        if (this.TASK == null)
        {
            this.TASK = "任务";
        }
        return this.TASK;
    }

    public void setTASK(String tASK)
    {
        this.TASK = tASK;
    }

    public String getPATROL()
    {
        if (this.PATROL == null)
        {
            this.PATROL = "巡检";
        }
        return this.PATROL;
    }

    public void setPATROL(String pATROL)
    {
        this.PATROL = pATROL;
    }

    public String getORG()
    {
        if (this.ORG == null)
        {
            this.ORG = "组织";
        }
        return this.ORG;
    }

    public void setORG(String oRG)
    {
        this.ORG = oRG;
    }

    public String getWORKJECT()
    {
        if (this.WORKJECT == null)
        {
            this.WORKJECT = "工作目标";
        }
        return this.WORKJECT;
    }

    public void setWORKJECT(String wORKJECT)
    {
        this.WORKJECT = wORKJECT;
    }

    public String getWORKREGION()
    {
        if (this.WORKREGION == null)
        {
            this.WORKREGION = "工作区域";
        }
        return this.WORKREGION;
    }

    public void setWORKREGION(String wORKREGION)
    {
        this.WORKREGION = wORKREGION;
    }

    public String getUSER()
    {
        if (this.USER == null)
        {
            this.USER = "用户";
        }
        return this.USER;
    }

    public void setUSER(String uSER)
    {
        this.USER = uSER;
    }

    public String getEVENT()
    {
        // Same lazy default as the other getters: a null field, whether never set or reset to
        // null, becomes 事件 here.
        if (this.EVENT == null)
        {
            this.EVENT = "事件";
        }
        return this.EVENT;
    }

    public void setEVENT(String eVENT)
    {
        this.EVENT = eVENT;
    }

}
