package com.brabenor.reading

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/** The brand logo; decorative, so it has no content description. */
@Composable
fun BrandMark(modifier: Modifier) {
    Image(painterResource(R.drawable.brand), contentDescription = null, modifier = modifier)
}
