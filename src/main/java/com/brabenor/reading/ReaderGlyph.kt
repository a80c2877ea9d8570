/*
 * Defines a fixed set of line icons as SVG path strings and turns each into a Compose ImageVector
 * once, when its enum constant is created. Every icon shares a 24 by 24 viewport matching its 24dp
 * size, so one path unit equals one dp, and all are drawn as rounded black outline strokes with no
 * fill.
 */
package com.brabenor.reading

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * The path is a constructor parameter, not a property, so the string is only read while building
 * icon.
 */
enum class ReaderGlyph(path: String) {
    /**
     * The circle is two half-circle arcs, top to bottom and back, because an SVG arc whose start
     * and end points coincide draws nothing.
     */
    Compass("M12,3 A9,9 0 1,1 12,21 A9,9 0 1,1 12,3 M15.8,8.2 L14,14 L8.2,15.8 L10,10 Z"),
    Research("M3,20 V5 H7 V20 Z M7,20 V3 H12 V20 Z M13,5 L17,4 L21,19 L17,20 Z M4,8 H6 M8,7 H11"),
    Updates("M3,8 H6 V19 H4 Q3,19 3,17 Z M6,4 H21 V17 Q21,19 19,19 H5 M9,8 H18 M9,11 H18 M9,14 H13"),
    Search("M10.5,4 A6.5,6.5 0 1,1 10.5,17 A6.5,6.5 0 1,1 10.5,4 M15,15 L21,21"),
    Stack("M3,8 L12,3 L21,8 L12,13 Z M3,12 L12,17 L21,12 M3,16 L12,21 L21,16"),
    Paper("M6,3 H14 L19,8 V21 H6 Z M14,3 V8 H19 M9,12 H16 M9,16 H16"),
    Book("M5,6 Q5,3 8,3 H19 V18 H8 Q5,18 5,20 Z M5,20 Q5,22 8,22 H19 M9,3 V17"),
    Leaf("M4,5 C9,10 15,2 20,10 C24,17 15,22 8,17 C5,15 4,10 4,5 Z M8,10 Q15,12 21,20"),
    Terminal("M3,5 H21 V19 H3 Z M6,9 L9,12 L6,15 M12,15 H17"),
    Recent("M12,3 A9,9 0 1,1 12,21 A9,9 0 1,1 12,3 M12,7 V12 L16,14"),
    Bookmark("M6,3 H18 V21 L12,17 L6,21 Z"),
    Chart("M4,3 V20 H21 M8,16 V12 M12,16 V8 M16,16 V10 M20,16 V5"),
    Scan("M3,8 V3 H8 M16,3 H21 V8 M21,16 V21 H16 M8,21 H3 V16 M4,12 H20 M8,8 H10 V10 H8 Z M14,14 H17 V17 H14 Z"),
    Download("M12,3 V15 M7,10 L12,15 L17,10 M5,20 H19"),
    Music("M9,18 V6 L20,4 V16 M9,18 A3,2 0 1,1 6,16 Q9,16 9,18 M20,16 A3,2 0 1,1 17,14 Q20,14 20,16"),
    Chevron("M9,6 L15,12 L9,18");

    /**
     * Uses each constant's name as the vector name; the 1.8 stroke width is in viewport units,
     * which here equal 1.8dp.
     */
    val icon: ImageVector = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .addPath(
            pathData = PathParser().parsePathString(path).toNodes(),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.8f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()
}
