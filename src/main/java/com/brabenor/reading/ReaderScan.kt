/*
 * Reads a barcode from a camera snapshot and hands its text to onOpenLink. The button clears the
 * old note and starts the camera app through an activity-result launcher. The returned bitmap is
 * decoded with ZXing on Dispatchers.Default, and the result is handled back on the composition's
 * scope. note is the only state here: it holds the message for a photo without a code or for a
 * missing camera app.
 */
package com.brabenor.reading

import android.content.ActivityNotFoundException
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Scan panel: takes a photo with the camera app, looks for a code in it and opens the code's
 * text as a link; a photo without a code leaves a note.
 */
@Composable
internal fun ReaderScan(language: String, onOpenLink: (String) -> Unit, modifier: Modifier) {
    val scope = rememberCoroutineScope()
    var note by remember { mutableStateOf<String?>(null) }
    // TakePicturePreview returns the bitmap directly, so there is no file to create, pass or
    // delete.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        // A cancelled capture gives null and changes nothing.
        if (bitmap != null) {
            scope.launch {
                // withContext suspends the launched coroutine until decoding finishes, so
                // onOpenLink and note are touched afterwards on the scope's main-thread context.
                val text = withContext(Dispatchers.Default) { decodeCode(bitmap) }
                if (text != null) {
                    // The decoded text is passed on as it is, with no check here that it is a URL.
                    onOpenLink(text)
                } else {
                    note = localized(language, "未找到二维码", "No code found", "コードが見つかりません", "코드를 찾지 못했습니다", "ไม่พบโค้ด", "Không tìm thấy mã", "Kode tidak ditemukan")
                }
            }
        }
    }
    Column(
        modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(ReaderGlyph.Scan.icon, null, Modifier.size(64.dp), tint = MaterialTheme.colorScheme.primary)
        Text(
            localized(
                language,
                "拍下二维码，打开其中的链接。",
                "Take a photo of a QR code to open its link.",
                "QRコードを撮影して、リンクを開きます。",
                "QR 코드를 촬영해 링크를 엽니다.",
                "ถ่ายภาพคิวอาร์โค้ดเพื่อเปิดลิงก์",
                "Chụp mã QR để mở liên kết.",
                "Foto kode QR untuk membuka tautannya."
            ),
            textAlign = TextAlign.Center,
        )
        // Clearing note first means a message from an earlier attempt disappears as soon as a new
        // one starts.
        Button(onClick = {
            note = null
            try {
                // launch throws ActivityNotFoundException when no app handles the capture intent;
                // the catch turns that into a note instead of a crash.
                camera.launch(null)
            } catch (e: ActivityNotFoundException) {
                note = localized(language, "没有可用的相机应用", "No camera app is available", "カメラアプリがありません", "사용할 수 있는 카메라 앱이 없습니다", "ไม่มีแอปกล้อง", "Không có ứng dụng máy ảnh", "Tidak ada aplikasi kamera")
            }
        }) {
            Text(localized(language, "扫描二维码", "Scan a code", "コードをスキャン", "코드 스캔", "สแกนโค้ด", "Quét mã", "Pindai kode"))
        }
        note?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

private fun decodeCode(bitmap: Bitmap): String? {
    // getPixels fills one ARGB int per pixel, row by row, with the stride equal to the width; a
    // 160 × 120 preview gives 19,200 entries.
    val pixels = IntArray(bitmap.width * bitmap.height)
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
    return try {
        // HybridBinarizer turns luminance into black and white using local thresholds, and
        // MultiFormatReader tries each supported format. Not-found, checksum and format failures
        // are all ReaderException and become null.
        MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: ReaderException) {
        null
    }
}
