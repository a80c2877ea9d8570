/*
 * Fills a dropdown menu with reader link actions, in one of two modes chosen by sectionState. When
 * the section view is on and both sectionUrl and onPoster are given, it shows copy, share and view
 * items for sectionUrl, then returns. Otherwise it shows share, copy and poster items as their
 * callbacks and canCopy allow, plus an item that turns section mode on. Each item except that
 * switch first sets openState to false, closing the menu.
 */
package com.brabenor.reading

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

@Composable
internal fun ColumnScope.LinkMenuContent(
    url: String,
    title: String,
    language: String,
    openState: MutableState<Boolean>,
    sectionState: MutableState<Boolean>,
    posterUrlState: MutableState<String?>,
    context: Context,
    opener: UriHandler,
    sectionUrl: String?,
    canCopy: Boolean,
    onShare: (() -> Unit)?,
    onPoster: (() -> Unit)?,
    showReaderPoster: Boolean,
    copyLabel: UiText,
    poster: String,
) {
    // With the section view open, the items act on the section link instead of the main link.
    if (sectionState.value && sectionUrl != null && onPoster != null) {
        // The remember keys list every value the lambda captures, so a new title, language or link
        // rebuilds the action instead of reusing a stale one.
        val copySectionLink = remember(openState, context, title, language, sectionUrl) {
            {
                openState.value = false
                context.copyReaderLink(title, language, sectionUrl)
            }
        }
        val shareSectionLink = remember(openState, context, title, sectionUrl, language) {
            {
                openState.value = false
                shareReaderLink(context, title, sectionUrl, language)
            }
        }
        val viewSectionLink = remember(openState, showReaderPoster, posterUrlState, sectionUrl, opener) {
            {
                openState.value = false
                // With showReaderPoster on, the link goes to posterUrlState for display; otherwise
                // the UriHandler opens it directly.
                if (showReaderPoster) {
                    posterUrlState.value = sectionUrl
                } else {
                    opener.openUri(sectionUrl)
                }
            }
        }
        ReaderLinkMenuItem(copyLabel.inLanguage(language), copySectionLink)
        ReaderLinkMenuItem(shareText(language), shareSectionLink)
        ReaderLinkMenuItem(poster, viewSectionLink)
        // Returning here keeps the main-link items out of the section menu.
        return
    }
    onShare?.let {
        val shareLink = remember(openState, onShare) {
            {
                openState.value = false
                // Here it is onShare, which is also a remember key so a new callback replaces the
                // old one.
                it()
            }
        }
        ReaderLinkMenuItem(shareText(language), shareLink)
    }
    if (canCopy) {
        val copyLink = remember(openState, context, title, language, url) {
            {
                openState.value = false
                context.copyReaderLink(title, language, url)
            }
        }
        ReaderLinkMenuItem(copyLabel.inLanguage(language), copyLink)
    }
    onPoster?.let {
        val runPoster = remember(openState, showReaderPoster, posterUrlState, url, onPoster) {
            {
                openState.value = false
                if (showReaderPoster) {
                    posterUrlState.value = url
                } else {
                    it()
                }
            }
        }
        ReaderLinkMenuItem(poster, runPoster)
        // The switch needs a non-null sectionUrl and sits inside the onPoster branch, matching
        // what section mode requires above.
        if (sectionUrl != null) {
            val showPlatformSource = remember(sectionState) {
                { sectionState.value = true }
            }
            ReaderLinkMenuItem(platformPageLabel(language), showPlatformSource)
        }
    }
}

@Composable
private fun ReaderLinkMenuItem(
    label: String,
    onClick: () -> Unit,
) {
    DropdownMenuItem(
        text = { Text(label) },
        onClick = onClick,
    )
}
