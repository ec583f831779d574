package com.brilator.Listners;

/** Told when a scanned user's code comes in. */
public interface ScanListener {
    void showScannedUser(String message);
}
