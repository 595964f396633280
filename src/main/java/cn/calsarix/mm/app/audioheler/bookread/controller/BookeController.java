/*
 * Keeps one shared instance, created lazily with double-checked locking, that holds public
 * references to the book and reading screens so other code can reach them.
 */
package cn.calsarix.mm.app.audioheler.bookread.controller;

import cn.calsarix.mm.app.audioheler.bookread.BookActivity;
import cn.calsarix.mm.app.audioheler.bookread.ReadBookActivity;

public class BookeController {
    public ReadBookActivity readBookActivity;
    public BookActivity bookActivity;
    private static BookeController bookeController;

    public static BookeController getInstance() {
        if (bookeController == null) {
            synchronized (BookeController.class) {
                if (bookeController == null) {
                    bookeController = new BookeController();
                }
            }
        }
        return bookeController;
    }

    /**
     * False when no book screen is registered or when it is finishing.
     */
    public boolean getIsReading() {
        return bookActivity != null && !bookActivity.isFinishing();
    }
}
