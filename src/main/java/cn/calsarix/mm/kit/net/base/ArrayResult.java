/*
 * An answer whose result is a JSON array. getData returns the same array.
 */
package cn.calsarix.mm.kit.net.base;

import com.google.gson.JsonArray;

public class ArrayResult extends StatusResult {
    private JsonArray result;

    public JsonArray getResult() {
        return result;
    }

    public JsonArray getData() {
        return result;
    }
}
