package com.calleto.Util;

import java.util.ArrayList;
import java.util.List;

import app.book.model.BookItem;

/**
 * The list of books that the screen on show holds, shared with the helpers that act on a row of it.
 */
public class Constant {

    /**
     * One static, mutable list shared by every screen. Whatever was written to it last is what the
     * helpers see.
     */
    public static List<BookItem> bookList = new ArrayList<>();
}
