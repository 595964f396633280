package cn.calsarix.mm.app.audioheler.tsasr.model;

import java.util.List;

/**
 * The NLP service's answer: error_code 0 and the understood results, or an error.
 */
public class ReturnResult {
    public int error_code;
    public String error_msg;
    public List<ReturnData> result;
}
