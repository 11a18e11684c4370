package info.cc.utils;

import java.io.Serializable;

/**
 * 接口返回结果，code 为 ResultType.SUCCESS 时成功
 */
public class BaseResult implements NotConfusion, Serializable {
    private String code;
    private String msg;

    public BaseResult() {
        super();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Lets a result class rewrite the raw JSON before it is parsed; null keeps it as it is.
     */
    public String handlerJson(String json) {
        return null;
    }
}
