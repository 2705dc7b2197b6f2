/*
 * Concrete module type with no behaviour beyond the common implementation.
 */
package com.xi.mediation.module

import android.app.Application

class AdModuleImpl(application: Application) :
    AdModuleCommonImpl(application)
