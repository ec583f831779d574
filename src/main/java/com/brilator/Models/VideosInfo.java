/*
 * Holder of three public strings: a video URL, a title and a description.
 */
package com.brilator.Models;

public class VideosInfo {
    public String videos_url;
    public String title;
    public String description;
}
