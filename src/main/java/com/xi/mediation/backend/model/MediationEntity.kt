/*
 * One mediation stream entry, made of a guid, an integer priority and a set of modes.
 */
package com.xi.mediation.backend.model

import com.google.gson.annotations.Expose

data class MediationEntity(
  @Expose val guid: String,
  @Expose val priority: Int,
  @Expose val mode: Set<String>
)
