/*
 * Holds the settings screen's fixed composable content lambdas as object properties, so each
 * label, button body and dialog text is created once and the same instance is passed on every
 * recomposition. Lambdas with a RowScope receiver fit row-based slots such as button content,
 * while the receiver-less ones fit plain slots like a dialog title or text.
 */
package ru.galritro.calctaxi.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CloudUpload
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object SettingsScreenSingletons {
    internal val warningText: @Composable () -> Unit = {
        Text("Внимание! Текущие данные будут заменены данными из копии. Продолжить?")
    }

    internal val continueText: @Composable RowScope.() -> Unit = {
        Text("Продолжить")
    }

    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val saveText: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    internal val archiveText: @Composable RowScope.() -> Unit = {
        Text("В архив")
    }

    internal val restoreText: @Composable RowScope.() -> Unit = {
        Text("Восстановить")
    }

    /**
     * The icon has no content description because the following Text already labels the button,
     * and the end padding spaces the icon from that text.
     */
    internal val createBackupButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.CloudUpload,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp)
        )
        Text("Создать резервную копию")
    }

    internal val restoreBackupButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Download,
            contentDescription = null,
            modifier = Modifier.padding(end = 8.dp)
        )
        Text("Восстановить из резервной копии")
    }

    internal val restoreDataText: @Composable () -> Unit = {
        Text("Восстановление данных")
    }
}
