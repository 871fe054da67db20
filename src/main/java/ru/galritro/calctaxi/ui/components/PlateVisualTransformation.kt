/*
 * Shows a plate number formatted by PlateNumberFormatter.visual while the field keeps only the raw
 * characters, and maps cursor positions between the two forms. The forward direction relies on the
 * formatter's rawToVisualIndex. The backward direction walks the visual text and skips the spaces
 * it contains.
 */
package ru.galritro.calctaxi.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import ru.galritro.calctaxi.util.PlateNumberFormatter

internal object PlateVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val visual = PlateNumberFormatter.visual(raw)
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                // Clamps the offset first so a cursor past the end of the raw text never reaches
                // the formatter out of range.
                return PlateNumberFormatter.rawToVisualIndex(offset.coerceIn(0, raw.length))
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Spaces inserted into the visual text have no counterpart in the raw text.
                var original = 0
                var visualIndex = 0
                // Counts only non-space visual characters up to offset. With raw "abcd" shown as
                // "ab cd", visual offset 4 skips the space at index 2 and maps to raw 3.
                while (visualIndex < offset && original < raw.length) {
                    // The length check covers an offset that runs past the end of the visual
                    // string.
                    if (visualIndex < visual.length && visual[visualIndex] == ' ') {
                        visualIndex++
                        continue
                    }
                    original++
                    visualIndex++
                }
                // Clamps the result so the returned position always stays inside the raw text.
                return original.coerceIn(0, raw.length)
            }
        }
        // Only the displayed text is replaced; the field's stored value stays raw.
        return TransformedText(AnnotatedString(visual), offsetMapping)
    }
}
