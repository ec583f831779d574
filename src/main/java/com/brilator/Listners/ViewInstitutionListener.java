package com.brilator.Listners;

/** Shows a message to the user on behalf of a page. */
public interface ViewInstitutionListener {
    void showMessage(String message);
}
