/*
 * Pairs one Mapper from Src to Dst with one from Dst back to Src.
 */
package com.xi.mediation.backend.mappers

interface TwoWayMapper<Src, Dst> {
  fun mapperTo(): Mapper<Src, Dst>
  fun mapperFrom(): Mapper<Dst, Src>
}
