package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The bottom bar: the music dock, when visible, above the horizontal navigation, both at the end. */
@Composable
fun ReaderBottomChrome(
    modifier: Modifier,
    mediaVisible: Boolean,
    dock: @Composable (Modifier) -> Unit,
    navigation: @Composable (Modifier, Boolean) -> Unit,
) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
        if (mediaVisible) dock(Modifier)
        navigation(Modifier, false)
    }
}
