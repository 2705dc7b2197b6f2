/*
 * Ad lifecycle event kinds; each title becomes the stored event type after lowercasing.
 */
package com.xi.mediation.analytics.inga.model

enum class IngaEventType constructor(val title: String) {

    REQUEST("ad_request"),
    LOADED("ad_load"),
    SHOW("ad_impression"),
    CLICK("ad_click"),
    FAILED("ad_failed"),
    COMPLETE("ad_complete"),
    CLOSED("ad_closed")
}
