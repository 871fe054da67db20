/*
 * Pairs a backup's Uri with a subject line for sharing it.
 */
package ru.galritro.calctaxi.ui.settings

import android.net.Uri

data class ShareBackupRequest(
    val uri: Uri,
    val subject: String,
)
