/*
 * Pairs an int resource value with a display name. The constructor takes the resource first, and
 * both fields stay mutable through setters.
 */
package cn.calsarix.mm.app.model;

public class BaseUiModel {


    public BaseUiModel(int resouse, String name) {
        this.name=name;
        this.resouse=resouse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResouse() {
        return resouse;
    }

    public void setResouse(int resouse) {
        this.resouse = resouse;
    }

    private String name;
    private int resouse;

}
