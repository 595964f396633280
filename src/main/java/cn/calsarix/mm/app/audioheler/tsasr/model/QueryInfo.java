package cn.calsarix.mm.app.audioheler.tsasr.model;

/**
 * Where the user is: the city the NLP service takes when the request names none.
 */
public class QueryInfo {
    public String city;

    public static QueryInfo create(String city) {
        QueryInfo info = new QueryInfo();
        info.city = city;
        return info;
    }
}
