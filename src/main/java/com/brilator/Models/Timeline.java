/*
 * Serializable pair of public name and value strings, accessed directly.
 */
package com.brilator.Models;

import java.io.Serializable;

public class Timeline implements Serializable {
    public String name;
    public String value;
}
