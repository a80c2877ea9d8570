/*
 * Supplies the reader screen's chrome: a scroll modifier that reports a Boolean through
 * onChromeChange, a back-to-top button, a button that reveals reading tools, and an overflow menu
 * of link actions. The scroll modifier reports from two sources: a flow that watches whether the
 * list can scroll backward, and a nested-scroll connection that sums user drag distance. The link
 * menu keys its menu and poster state on the URL and shares that state with LinkMenuContent, so
 * items from either side can close the menu or choose a poster. Copy actions go through
 * copyReaderLink.
 */
package com.brabenor.reading

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * Reports through onChromeChange whenever the list's backward-scroll ability flips, and also after
 * enough vertical user scrolling has built up.
 */
@Composable
internal fun Modifier.readerDetailScrollChrome(
    state: LazyListState,
    onChromeChange: (Boolean) -> Unit
): Modifier {
    // The effect and the remembered connection outlive recompositions, so they read the latest
    // callback through this state instead of capturing an old lambda.
    val currentOnChromeChange by rememberUpdatedState(onChromeChange)
    // At density 2.0 the 24dp step is 48px, which is how far a user must scroll one way before a
    // report.
    val scrollStepPx = with(LocalDensity.current) { 24.dp.toPx() }

    // snapshotFlow emits only when the value changes, so this fires once on reaching the top and
    // once on leaving it, not on every frame.
    LaunchedEffect(state) {
        snapshotFlow { !state.canScrollBackward }
            .collect { isAtTop -> currentOnChromeChange(isAtTop) }
    }

    // The connection is rebuilt when the list state or the pixel step changes, which also resets
    // the accumulated distance to zero.
    val scrollGate = remember(state, scrollStepPx) {
        object : NestedScrollConnection {
            // Vertical user scroll distance since the last chrome change; resets on direction change.
            private var accumulated = 0f
            /**
             * This runs after the list has scrolled, so consumed holds the movement that actually
             * happened. At either end nothing is consumed, and the check below then returns early.
             */
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Flings and other non-user sources never trigger a report and discard any partial
                // distance.
                if (source != NestedScrollSource.UserInput) {
                    accumulated = 0f
                    return Offset.Zero
                }
                // Mostly horizontal moves and moves that consumed nothing (0 <= 0) are ignored.
                if (abs(consumed.y) <= abs(consumed.x)) return Offset.Zero
                // step has the opposite sign of consumed.y, so a positive total means consumed.y
                // has been negative.
                val step = -consumed.y
                // A sign change restarts the sum. With a total of 30 and a step of -5, the product
                // is negative, so the total becomes -5 rather than 25.
                accumulated = if (accumulated * step < 0f) step else accumulated + step
                val atTop = !state.canScrollBackward
                // When the list cannot scroll backward, the threshold is skipped and every
                // qualifying user step reports. Elsewhere, steps of 10, 10 and 10 reach 30, which
                // passes a 24px step on the third event.
                if (atTop || abs(accumulated) >= scrollStepPx) {
                    // Passes true only when the list can scroll backward and the summed distance
                    // is positive.
                    currentOnChromeChange(state.canScrollBackward && accumulated > 0f)
                    accumulated = 0f
                }
                // Returning zero consumes nothing, so the connection only observes, and any parent
                // still gets all leftover scroll.
                return Offset.Zero
            }
        }
    }
    return nestedScroll(scrollGate)
}

@Composable
internal fun ReaderBackToTop(
    state: LazyListState,
    language: String,
    onChromeChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // The scope belongs to this composition, so a running backToTop is cancelled if the button
    // leaves the screen.
    val coroutineScope = rememberCoroutineScope()
    val colors = MaterialTheme.colorScheme
    IconButton(
        onClick = {
            coroutineScope.launch {
                backToTop(state, onChromeChange)
            }
        },
        modifier = modifier.size(48.dp)
    ) {
        // A 32dp visible circle sits inside the 48dp button, so the touch target stays larger than
        // the drawing.
        Surface(
            modifier = Modifier.size(32.dp),
            shape = CircleShape,
            color = colors.surfaceContainerHigh,
            contentColor = colors.onSurface,
            border = BorderStroke(1.dp, colors.outlineVariant)
        ) {
            BackToTopIcon(language)
        }
    }
}

@Composable
internal fun ReaderRevealTools(
    onReveal: () -> Unit,
    language: String,
    modifier: Modifier = Modifier
) {
    TextButton(
        onClick = onReveal,
        modifier = modifier
    ) {
        // Every localized call in this file passes its strings in the same order: Chinese,
        // English, Japanese, Korean, Thai, Vietnamese, Indonesian.
        Text(localized(language, "阅读工具", "Reading controls", "読書ツール", "읽기 도구", "เครื่องมือการอ่าน", "Công cụ đọc", "Kontrol baca"))
    }
}

@Composable
internal fun ReaderLinkMenu(
    title: String,
    url: String,
    language: String,
    copyLabel: UiText,
    onOpenInApp: (() -> Unit)? = null,
    onOpenExternal: (() -> Unit)? = null,
    posterSource: String? = null,
    readerPoster: Boolean = false
) {
    val readerUrl = isReaderWebUrl(url)
    // Nothing is drawn when the URL is not a reader web URL and there is no in-app opener, because
    // no item could then appear besides what LinkMenuContent adds.
    if (!readerUrl && onOpenInApp == null) return
    val context = LocalContext.current
    // The state is keyed on url, so a new URL starts with the menu closed. The MutableState object
    // itself is kept so LinkMenuContent can close the same menu.
    val menuState = remember(url) { mutableStateOf(false) }
    var expanded by menuState
    var showPoster by remember(url) { mutableStateOf(false) }
    // Saveable, so a poster that is open survives configuration changes; it is still keyed on url.
    val posterState = rememberSaveable(url) { mutableStateOf<String?>(null) }
    var posterImage by posterState
    // readerPoster chooses between the in-reader label and the website label from posterLabel.
    val posterText = if (readerPoster) readerPosterLabel(language) else posterLabel(language)
    val uriHandler = LocalUriHandler.current
    Box {
        IconButton(onClick = { showPoster = false; expanded = true }) {
            Icon(
                Icons.Filled.MoreVert,
                contentDescription = UiText.READER_MORE.inLanguage(language)
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The browser poster item needs both a poster source and an external opener; with
            // either missing it is left out.
            if (posterSource != null && onOpenExternal != null) {
                DropdownMenuItem(
                    text = {
                        Text(localized(language, "在浏览器中生成海报", "Create poster in browser", "ブラウザでポスターを作成", "브라우저에서 포스터 만들기", "สร้างโปสเตอร์ในเบราว์เซอร์", "Tạo poster trong trình duyệt", "Buat poster di browser"))
                    },
                    onClick = {
                        expanded = false
                        onOpenExternal()
                    }
                )
            }
            // Choosing this item stores the source in posterImage, which opens ReaderPoster below
            // the Box.
            posterSource?.let {
                DropdownMenuItem(
                    text = { Text(posterText) },
                    onClick = {
                        expanded = false
                        showPoster = true
                        posterImage = it
                    }
                )
            }
            onOpenInApp?.let {
                DropdownMenuItem(
                    text = {
                        Text(
                            localized(
                                language,
                                "在应用内阅读",
                                "Read in app",
                                "アプリ内で読む",
                                "앱 안에서 읽기",
                                "อ่านในแอป",
                                "Đọc trong ứng dụng",
                                "Baca di aplikasi"
                            )
                        )
                    },
                    onClick = {
                        expanded = false
                        it()
                    }
                )
            }
            // Copy and open-in-browser only make sense for reader web URLs, so in-app-only links
            // get neither.
            if (readerUrl) {
                DropdownMenuItem(
                    text = { Text(copyLabel.inLanguage(language)) },
                    onClick = {
                        expanded = false
                        context.copyReaderLink(copyLabel.inLanguage(language), language, url)
                    }
                )
                DropdownMenuItem(
                    text = {
                        Text(localized(language, "在浏览器中打开", "Open in browser", "ブラウザで開く", "브라우저에서 열기", "เปิดในเบราว์เซอร์", "Mở trong trình duyệt", "Buka di browser"))
                    },
                    onClick = {
                        expanded = false
                        uriHandler.openUri(url)
                    }
                )
            }
            // The fuller menu body adds the share item; its own copy and poster items stay off here.
            LinkMenuContent(
                url = url, title = title, language = language, openState = menuState,
                sectionState = remember(url) { mutableStateOf(false) }, posterUrlState = posterState,
                context = context, opener = uriHandler, sectionUrl = null, canCopy = false,
                onShare = if (readerUrl) ({ shareReaderLink(context, title, url, language) }) else null,
                onPoster = null, showReaderPoster = readerPoster, copyLabel = copyLabel, poster = posterText,
            )
        }
    }
    // The poster is drawn whenever posterImage is non-null. Dismissing it clears the saved value,
    // so it does not reappear after recreation.
    posterImage?.let { imagePath ->
        ReaderPoster(
            title = title,
            imagePath = imagePath,
            language = language,
            onDismiss = { posterImage = null }
        )
    }
}

/**
 * A missing clipboard service skips the copy silently, but the toast below still shows on older
 * systems.
 */
internal fun Context.copyReaderLink(label: String, language: String, url: String) {
    val clipboard = getSystemService(ClipboardManager::class.java)
    clipboard?.setPrimaryClip(ClipData.newPlainText(label, url))
    // From Android 13 the system shows its own confirmation when the clipboard changes, so the
    // toast appears only on earlier versions.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        Toast.makeText(this, UiText.READER_LINK_COPIED.inLanguage(language), Toast.LENGTH_SHORT).show()
    }
}

/**
 * The label for the website poster item, used when readerPoster is false.
 */
internal fun posterLabel(language: String): String =
    localized(language, "在官网生成海报", "Create poster on website", "サイトでポスターを作成", "웹사이트에서 포스터 만들기", "สร้างโปสเตอร์บนเว็บไซต์", "Tạo ảnh chia sẻ trên website", "Buat poster di situs")
