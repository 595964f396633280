package cn.calsarix.mm.kit.net.base;

/**
 * The backend's answer: code 0 is success, otherwise message says why.
 */
public class StatusResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
