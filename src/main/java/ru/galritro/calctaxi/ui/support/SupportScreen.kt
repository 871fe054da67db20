package ru.galritro.calctaxi.ui.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.galritro.calctaxi.ui.components.ScreenTitle
import ru.galritro.calctaxi.ui.components.SectionCard

private const val SITE_URL = "https://fare-app.example"

@Composable
fun SupportScreen(
    viewModel: SupportViewModel,
    contentPadding: PaddingValues
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Null when the context is not an Activity; the view model then reports that no ad can be shown.
    val activity = context as? Activity

    // Countdowns and an expired ads-free period are re-read each time the screen comes back.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onScreenResumed()
    }

    // consumeMessage runs after the snackbar is dismissed, as on the Settings screen.
    LaunchedEffect(uiState.message) {
        uiState.message?.let { msg ->
            snackbarHostState.showSnackbar(msg)
            viewModel.consumeMessage()
        }
    }

    Column(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(contentPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ScreenTitle("Поддержать проект")

            SectionCard {
                Button(
                    onClick = { viewModel.onWatchAdClick(activity) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = uiState.watchButtonEnabled
                ) {
                    Text(uiState.watchButtonLabel)
                }
                Text(
                    uiState.progressHint,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            SectionCard {
                OutlinedButton(
                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SITE_URL))) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    OpenSiteButtonContent()
                }
                OutlinedButton(
                    onClick = {
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, "CalcTaxi — прибыль смены для таксиста: $SITE_URL")
                        }
                        context.startActivity(Intent.createChooser(intent, "Поделиться с коллегами"))
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    ShareButtonContent()
                }
                // No store address is known, so rating only thanks the user.
                OutlinedButton(
                    onClick = { viewModel.onSupportAction("Спасибо! Найдите CalcTaxi в RuStore, чтобы оценить") },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    RateButtonContent()
                }
            }

            SectionCard {
                AboutSectionContent()
            }
        }
        SnackbarHost(snackbarHostState)
    }
}
