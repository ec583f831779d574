/*
 * Serializable holder of four public strings about a report, read and written directly.
 */
package com.brilator.Models;

import java.io.Serializable;

public class MeetingInfo implements Serializable {

    public String reportCount;
    public String reportName;
    public String profileImage;
    public String reportStatus;
}
