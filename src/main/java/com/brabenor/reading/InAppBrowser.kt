/*
 * Displays a web page inside the app as a full-screen column. On top is a bar with a close button,
 * the URL on one ellipsized line, and a button that hands the URL to an external activity; a
 * WebView fills the rest. Both the system back gesture and the close button call onClose, so the
 * caller decides whether the browser stays on screen. The WebView is keyed on the URL and
 * destroyed when it is released.
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * A full-screen WebView over the shell, with a bar to close it or open the page in the browser.
 * Back closes it too.
 */
@Composable
internal fun InAppBrowser(url: String, language: String, onClose: () -> Unit) {
    val context = LocalContext.current
    // While this composable is in the composition, back closes the whole browser rather than
    // stepping through the page's own history.
    BackHandler(onBack = onClose)
    // safeDrawingPadding keeps the bar and the page clear of the system bars and cutouts.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface).safeDrawingPadding()) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClose) { Icon(Icons.Filled.Close, UiText.BACK.inLanguage(language)) }
            Text(
                url,
                Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // ACTION_VIEW with the parsed URL lets the system pick an app. If no app can handle
            // it, ActivityNotFoundException is caught and a short toast shows instead of a crash.
            TextButton({
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, UiText.NO_BROWSER.inLanguage(language), Toast.LENGTH_SHORT).show()
                }
            }) { Text(UiText.OPEN_BROWSER.inLanguage(language)) }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // A new URL builds a new WebView; links inside the page stay in it.
        key(url) {
            AndroidView(
                factory = { viewContext ->
                    WebView(viewContext).apply {
                        // A plain WebViewClient loads followed links inside this WebView instead
                        // of handing them to another app.
                        webViewClient = WebViewClient()
                        settings.javaScriptEnabled = true
                        // Only the factory loads the URL. Because of the key, a changed url
                        // recreates the view rather than updating this one.
                        loadUrl(url)
                    }
                },
                modifier = Modifier.fillMaxWidth().weight(1f),
                onRelease = WebView::destroy,
            )
        }
    }
}
