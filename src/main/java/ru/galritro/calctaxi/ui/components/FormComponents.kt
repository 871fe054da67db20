/*
 * Supplies the small Compose pieces that the app's screens build their forms from. Each card and
 * field fills the width it is given. Values and change handlers always come from the caller. The
 * one piece with its own state is the suggestion field, which keeps only whether its list is open.
 */
package ru.galritro.calctaxi.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.galritro.calctaxi.ui.theme.NightBg
import ru.galritro.calctaxi.ui.theme.TaxiYellow

/**
 * The subtitle is drawn only when it is non-null, in the muted onSurfaceVariant colour under the
 * bold headline.
 */
@Composable
fun ScreenTitle(title: String, subtitle: String? = null) {
    Column {
        Text(title, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        subtitle?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium) }
    }
}

/**
 * Content is laid out in a column padded by 16.dp, with 8.dp between children, inside a full-width
 * card.
 */
@Composable
fun SectionCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * height counts dp, so SpacerH(24) adds 24.dp of vertical space.
 */
@Composable
fun SpacerH(height: Int) {
    Spacer(Modifier.height(height.dp))
}

/**
 * A 72.dp TaxiYellow circle with the rouble sign centred in NightBg.
 */
@Composable
fun BrandMark() {
    Surface(Modifier.size(72.dp), shape = CircleShape, color = TaxiYellow) {
        Box(contentAlignment = Alignment.Center) {
            Text("₽", color = NightBg, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
fun AppTextField(value: String, onValueChange: (String) -> Unit, label: String, modifier: Modifier = Modifier) {
    OutlinedTextField(value, onValueChange, modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

/**
 * The Decimal keyboard only changes which keys are offered; the field still accepts any text, so
 * callers have to parse it. A null suffix leaves the suffix slot empty.
 */
@Composable
fun AppNumberField(value: String, onValueChange: (String) -> Unit, label: String, suffix: String? = null, modifier: Modifier = Modifier) {
    OutlinedTextField(
        value, onValueChange, modifier.fillMaxWidth(),
        label = { Text(label) },
        suffix = suffix?.let { { Text(it) } },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}

/**
 * A text field whose typing opens a list of suggestions with one last "enter manually" row.
 * Picking either closes the list; a new resetKey closes it too.
 */
@Composable
fun CatalogSuggestField(
    value: String,
    onValueChange: (String) -> Unit,
    onSelected: (String) -> Unit,
    label: String,
    suggestions: List<String>,
    otherLabel: String,
    onOther: () -> Unit,
    resetKey: Int = 0,
    modifier: Modifier = Modifier,
) {
    var expanded by remember(resetKey) { mutableStateOf(false) }
    Column(modifier.fillMaxWidth()) {
        // Every edit opens the list, including one that clears the text; choosing which
        // suggestions fit the text is left to the caller.
        AppTextField(value, { onValueChange(it); expanded = true }, label)
        // An empty suggestions list hides the whole card, including the enter-manually row.
        if (expanded && suggestions.isNotEmpty()) {
            Card(Modifier.fillMaxWidth().padding(top = 4.dp)) {
                suggestions.forEach { s ->
                    Text(s, Modifier.fillMaxWidth().clickable { expanded = false; onSelected(s) }.padding(12.dp))
                }
                HorizontalDivider()
                // onOther receives no text; the caller already holds the typed value from
                // onValueChange.
                Text(otherLabel, Modifier.fillMaxWidth().clickable { expanded = false; onOther() }.padding(12.dp), color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}
