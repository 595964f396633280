/*
 * An answer whose result is one JSON object.
 */
package cn.calsarix.mm.kit.net.base;

import com.google.gson.JsonObject;

public class DataResult extends StatusResult {
    private JsonObject result;

    public JsonObject getResult() {
        return result;
    }
}
