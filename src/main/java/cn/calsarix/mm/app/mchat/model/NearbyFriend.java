/*
 * Holds one nearby person; the adapter displays distance_show, not distance.
 */
package cn.calsarix.mm.app.mchat.model;

public class NearbyFriend {

    public String uid;
    public String name;
    public String image;
    public String distance_show;
    public String distance;
}
