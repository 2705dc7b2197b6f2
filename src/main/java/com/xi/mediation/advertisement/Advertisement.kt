/*
 * Joins an ad's read-only identity data with its lifecycle actions.
 */
package com.xi.mediation.advertisement

interface Advertisement: AdvertisementBase, AdvertisementActions
