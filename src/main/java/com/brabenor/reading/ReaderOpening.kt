package com.brabenor.reading

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * The opening screen over the app: the brand mark on the launch background. It ends by itself
 * after 1.2 s by setting opening to false.
 */
@Composable
internal fun ReaderOpening(opening: MutableState<Boolean>) {
    LaunchedEffect(opening) {
        delay(1200)
        opening.value = false
    }
    Box(Modifier.fillMaxSize().background(colorResource(R.color.launch_background)), contentAlignment = Alignment.Center) {
        BrandMark(Modifier.size(96.dp))
    }
}
