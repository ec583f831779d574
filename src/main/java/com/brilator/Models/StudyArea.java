/*
 * Serializable pair of private id and name strings; no accessors are declared.
 */
package com.brilator.Models;

import java.io.Serializable;

public class StudyArea implements Serializable {
    private String id;
    private String name;
}
