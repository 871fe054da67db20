/*
 * Carries the content URI and subject line of an exported CSV that StatsViewModel emits for
 * sharing.
 */
package ru.galritro.calctaxi.ui.stats

import android.net.Uri

data class ShareCsvRequest(
    val uri: Uri,
    val subject: String
)
