/*
 * Serializable holder of four public strings: intake month, deadline month, deadline day and a
 * note.
 */
package com.brilator.Models;

import java.io.Serializable;

public class Intake implements Serializable {

        public String intake_month;
        public String intake_deadline_month;
        public String intake_deadline_day;
        public String intake_note;


}
