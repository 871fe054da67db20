/*
 * Holds one stats tile's title, preformatted value text, accent colour and an optional chart
 * metric.
 */
package ru.galritro.calctaxi.ui.stats

import androidx.compose.ui.graphics.Color
import ru.galritro.calctaxi.domain.model.StatChartMetric

data class MetricItem(
    val title: String,
    val value: String,
    val accent: Color,
    val chartMetric: StatChartMetric? = null
)
