package com.brabenor.reading

import org.json.JSONArray

/**
 * Reads block objects {"type", "text", "url", "description", "originalUrl", "caption", "id"}; only
 * type is required. A "caption" key, even an empty one, gives the block a Figure.
 */
fun parseMixedBlocks(json: JSONArray): List<Block> =
    List(json.length()) { index ->
        val block = json.getJSONObject(index)
        Block(
            type = block.getString("type"),
            text = block.optString("text"),
            url = publicSiteUrl(block.optString("url")),
            description = block.optString("description"),
            originalUrl = publicSiteUrl(block.optString("originalUrl")),
            figure = if (block.has("caption")) Figure(block.optString("caption")) else null,
            id = block.optString("id"),
        )
    }
