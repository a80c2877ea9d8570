/*
 * Lists the top-level destinations, each pairing a UiText label with a ReaderGlyph; values()
 * returns them in declaration order.
 */
package com.brabenor.reading

enum class Destination(val label: UiText, val glyph: ReaderGlyph) {
    Discover(UiText.DISCOVER, ReaderGlyph.Compass),
    Research(UiText.RESEARCH, ReaderGlyph.Research),
    Updates(UiText.UPDATES, ReaderGlyph.Updates),
    AI(UiText.SKILLS, ReaderGlyph.Terminal),
    Explore(UiText.EXPLORE, ReaderGlyph.Search),
}
