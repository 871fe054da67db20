/*
 * Turns each backup share request into a JSON send intent carrying the request's URI and subject,
 * then opens a system chooser for it.
 */
package ru.galritro.calctaxi.ui.settings

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.flow.FlowCollector

internal class ShareBackupCollector(
    private val context: Context
) : FlowCollector<ShareBackupRequest> {
    override suspend fun emit(value: ShareBackupRequest) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/json"
            putExtra(Intent.EXTRA_STREAM, value.uri)
            putExtra(Intent.EXTRA_SUBJECT, value.subject)
            // Grants the chosen app read access to the shared content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Поделиться резервной копией"))
    }
}

internal suspend fun Context.shareBackupFile(request: ShareBackupRequest) = ShareBackupCollector(this).emit(request)
