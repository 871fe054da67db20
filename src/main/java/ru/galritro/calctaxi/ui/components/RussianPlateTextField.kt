/*
 * Shows a single-line plate-number input whose local TextFieldValue always holds the sanitizeRaw
 * form of the text, with the cursor at its end. Outside changes to rawValue flow in through the
 * LaunchedEffect, and user edits flow out through onRawValueChange; PlateVisualTransformation
 * handles only how the text is displayed.
 */
package ru.galritro.calctaxi.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import ru.galritro.calctaxi.util.PlateNumberFormatter

@Composable
fun RussianPlateTextField(
    rawValue: String,
    onRawValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "Госномер",
    enabled: Boolean = true
) {
    // Without a key, remember builds this value only once, so later rawValue changes reach the
    // field only through the LaunchedEffect below.
    val state = remember {
        mutableStateOf(
            TextFieldValue(
                text = PlateNumberFormatter.sanitizeRaw(rawValue),
                selection = TextRange(PlateNumberFormatter.sanitizeRaw(rawValue).length)
            )
        )
    }
    // Keep the field in sync when the raw value is changed from outside
    LaunchedEffect(rawValue) {
        val cur = PlateNumberFormatter.sanitizeRaw(rawValue)
        // Skipping equal text avoids rewriting state when rawValue is just this field's own edit
        // coming back from the caller.
        if (cur != state.value.text) {
            state.value = TextFieldValue(cur, TextRange(cur.length))
        }
    }
    // Letter / digits / letters / region: switch the keyboard by position in the plate
    val text = state.value.text
    // The choice depends only on the raw length: after "А123" (length 4) the next two characters
    // get a Text keyboard, and from length 6 on the keyboard is Number.
    val kb = when {
        text.isEmpty() -> KeyboardType.Text
        text.length in 1..3 -> KeyboardType.Number
        text.length in 4..5 -> KeyboardType.Text
        else -> KeyboardType.Number
    }
    // Each edit moves the cursor to the end, so a cursor placed mid-text is dropped, and the
    // caller gets exactly the string stored here.
    OutlinedTextField(
        value = state.value,
        onValueChange = { tv ->
            val kept = PlateNumberFormatter.sanitizeRaw(tv.text)
            state.value = TextFieldValue(kept, TextRange(kept.length))
            onRawValueChange(kept)
        },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        placeholder = { Text("А000АА000") },
        visualTransformation = PlateVisualTransformation,
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            autoCorrectEnabled = false,
            keyboardType = kb
        ),
        singleLine = true
    )
}
