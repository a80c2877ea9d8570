/*
 * Wraps an app update's dismiss call as a plain no-argument function.
 */
package com.brabenor.reading

internal class DismissAppUpdate(
    private val update: AndroidAppUpdate,
) : () -> Unit {
    override fun invoke() = update.dismiss()
}
