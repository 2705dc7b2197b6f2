package com.nornelia.vast.parser.mapping;

/**
 * How the VAST mapping's list fields become tracking events: the field of Tracking elements, the
 * attribute that names their event, and the field of click trackers with its event name.
 */
public class MappingConfig {
    public final String eventsField = "trackingEvents";
    public final String eventAttribute = "event";
    public final String clickTrackingField = "clickTracking";
    public final String clickEvent = "click";
}
