/*
 * Provides the inner content of the support screen's three buttons and its about section, as
 * composables that extend RowScope and ColumnScope. They can only be called inside a Row or
 * Column, so the caller decides layout, sizing and click handling. Each button places an outlined
 * icon before a fixed label, and the about section stacks a title over three paragraphs.
 */
package ru.galritro.calctaxi.ui.support

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.OpenSiteButtonContent() {
  // The 8.dp end padding separates the icon from the label. The description is null because the
  // Text beside it already names the action.
  Icon(
    modifier = Modifier.padding(end = 8.dp),
    contentDescription = null,
    imageVector = Icons.Outlined.Language,
  )
  Text(
    text = "Открыть fare-app.example",
  )
}

@Composable
internal fun RowScope.RateButtonContent() {
  Icon(
    modifier = Modifier.padding(end = 8.dp),
    contentDescription = null,
    imageVector = Icons.Outlined.Star,
  )
  Text(
    text = "Оценить в RuStore",
  )
}

@Composable
internal fun RowScope.ShareButtonContent() {
  Icon(
    modifier = Modifier.padding(end = 8.dp),
    contentDescription = null,
    imageVector = Icons.Outlined.Share,
  )
  Text(
    text = "Поделиться с коллегами",
  )
}

@Composable
internal fun ColumnScope.AboutSectionContent() {
  // SemiBold overrides the weight of the titleMedium style. The paragraphs below use
  // onSurfaceVariant so they read as secondary to this heading.
  Text(
    text = "О приложении",
    style = MaterialTheme.typography.titleMedium,
    fontWeight = FontWeight.SemiBold,
  )
  Text(
    text = "CalcTaxi помогает водителям считать чистую прибыль смены: гараж, топливо, аренда, статистика и выгрузка отчётов — без лишней бюрократии.",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
  Text(
    text = "Сайт проекта: https://fare-app.example",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
  Text(
    text = "Если приложение полезно в работе — лучшая поддержка для автора: оценка в RuStore и рекомендация коллегам.",
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
}
