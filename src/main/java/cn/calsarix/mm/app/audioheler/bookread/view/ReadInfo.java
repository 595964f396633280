/*
 * Serializable holder of reading position state: a next-paragraph index, two flags, two string
 * line lists, and isLastNext starting true.
 */
package cn.calsarix.mm.app.audioheler.bookread.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReadInfo implements Serializable {
    public  boolean isLastNext = true;
    public int nextParaIndex;

    public boolean isNextRes;
    public boolean isPreRes;

    public  List<String> preResLines = new ArrayList<String>();
    public  List<String> nextResLines = new ArrayList<String>();
}
