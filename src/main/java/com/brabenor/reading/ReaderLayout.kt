package com.brabenor.reading

import java.security.MessageDigest
import kotlin.math.abs

/**
 * The shape of a reader's block list, used to keep a saved position on the same text when the
 * content changes. The reader lists draw one header item first, so block i is list item i + 1.
 * Keys are SHA-256 hex digests, or "anchor:<id>" for a block with an id (the tokens
 * ReadingTransfer accepts).
 */
class ReaderLayout(private val blocks: List<Block>) {
    val revision: String = layoutDigest(blocks.joinToString("\u0001") { it.type + "\u0000" + it.text })

    fun capture(index: Int, offset: Int): SavedReaderLocation {
        val block = blocks.getOrNull(index - 1)
        // The nearest heading at or above the item; items after the blocks use the last one.
        val heading = ((index - 1).coerceAtMost(blocks.lastIndex) downTo 0)
            .firstOrNull { blocks[it].type == "heading" }?.let { blocks[it] }
        return SavedReaderLocation(
            index,
            offset,
            revision,
            block?.let(::blockKey),
            heading?.let(::blockKey),
            block?.let(::textKey),
            heading?.let(::textKey),
        )
    }

    /**
     * A location saved against another layout moves to the same block here (by key, then by text),
     * else to the top of the same heading, else it keeps its index. A location without keys was
     * saved against entryBlocks, so its keys are taken from there first.
     */
    fun migrate(location: SavedReaderLocation, entryBlocks: List<Block>): SavedReaderLocation {
        if (location.layout == revision) return location
        val source = if (
            location.blockKey == null && location.headingKey == null && location.blockTextKey == null &&
            entryBlocks.isNotEmpty()
        ) {
            ReaderLayout(entryBlocks).capture(location.index, location.offset)
        } else {
            location
        }
        // With repeated blocks, the match nearest to the old index wins.
        fun find(key: String?, of: (Block) -> String?): Int? = key?.let {
            blocks.indices.filter { i -> of(blocks[i]) == key }.minByOrNull { i -> abs(i + 1 - source.index) }
        }
        find(source.blockKey, ::blockKey)?.let { return capture(it + 1, source.offset) }
        find(source.blockTextKey, ::textKey)?.let { return capture(it + 1, source.offset) }
        val heading = find(source.headingKey) { block -> block.takeIf { it.type == "heading" }?.let(::blockKey) }
            ?: find(source.headingTextKey) { block -> block.takeIf { it.type == "heading" }?.let(::textKey) }
        return heading?.let { capture(it + 1, 0) } ?: location
    }

    fun restore(location: SavedReaderLocation): Pair<Int, Int> =
        location.index.coerceAtLeast(0) to location.offset.coerceAtLeast(0)

    private fun blockKey(block: Block): String =
        if (block.id.matches(layoutAnchorId)) "anchor:${block.id}" else layoutDigest(block.type + "\u0000" + block.text + "\u0000" + block.url)

    /** Blocks without text, such as images, have no text key. */
    private fun textKey(block: Block): String? = block.text.trim().takeIf(String::isNotEmpty)?.let(::layoutDigest)
}

private val layoutAnchorId = Regex("[A-Za-z0-9_%.:#-]{1,160}")

private fun layoutDigest(text: String): String = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
    .joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
