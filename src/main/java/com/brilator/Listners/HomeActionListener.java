package com.brilator.Listners;

/** The student home, as its pages see it: it opens a page by its id. */
public interface HomeActionListener {
    void displayPage(int viewId);
}
