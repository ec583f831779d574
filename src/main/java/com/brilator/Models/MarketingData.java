package com.brilator.Models;

import java.io.Serializable;

/** One marketing material (brochure) of an institute, shown on the About tab. */
public class MarketingData implements Serializable {
    public String title;
    public String url;
}
