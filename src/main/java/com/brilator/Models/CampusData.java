package com.brilator.Models;

import java.io.Serializable;

/** One campus of an institute, shown on the About tab. */
public class CampusData implements Serializable {
    public String name;
    public String address;
    public String image;
}
