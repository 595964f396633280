/*
 * Holds a book title and its text as a single-entry paragraph list; getParagraphList returns the
 * live list, so callers' edits change the book.
 */
package cn.calsarix.mm.app.audioheler.bookread.view;

import java.util.ArrayList;
import java.util.List;

public class Book {
    private String mBookTitle;
    private List<String> mParagraphList = new ArrayList<>();
    private static final String TAG = "Book";

    public Book(String mBookTitle, String text) {
        this.mBookTitle = mBookTitle;
        this.mParagraphList.add(text);
    }
    public String getBookTitle() {
        return mBookTitle;
    }

    public List<String> getParagraphList() {
        return mParagraphList;
    }

}
