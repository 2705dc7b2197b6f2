/*
 * Lets an owner attach or detach the BannerContainer that shows banners.
 */
package com.xi.mediation.module.banner

interface Container {
    var container: BannerContainer?
}
