/*
 * Version name and build number of an offered Android release.
 */
package com.brabenor.reading

internal data class AndroidRelease(val version: String, val build: Int)
