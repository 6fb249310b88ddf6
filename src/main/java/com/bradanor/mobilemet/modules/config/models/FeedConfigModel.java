package com.bradanor.mobilemet.modules.config.models;

/** A news feed of the configuration: its id in the feed store, its URL, and how its items show ("link": the item's page). */
public class FeedConfigModel {
    public long _id;
    public String url;
    public String item_display;
}
