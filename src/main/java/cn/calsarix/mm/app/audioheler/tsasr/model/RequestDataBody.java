/*
 * Holds the user id, the request text and the location info that form the request part of a
 * dialogue call; create fills all three.
 */
package cn.calsarix.mm.app.audioheler.tsasr.model;

/**
 * Who said what, and where.
 */
public class RequestDataBody {
    public String user_id;
    public String query;
    public QueryInfo query_info;

    public static RequestDataBody create(String user_id, String query, QueryInfo query_info) {
        RequestDataBody body = new RequestDataBody();
        body.user_id = user_id;
        body.query = query;
        body.query_info = query_info;
        return body;
    }
}
