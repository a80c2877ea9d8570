/*
 * Bundles four integer counts into one value with structural equality.
 */
package com.brabenor.reading

data class TransferCounts(
    val saved: Int,
    val history: Int,
    val positions: Int,
    val keptPositions: Int,
)
