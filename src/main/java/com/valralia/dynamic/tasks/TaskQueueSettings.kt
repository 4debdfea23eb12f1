/*
 * Shows a white dialog that lets the user pick a server or client role and set the server's
 * auto-sync time. Role choices are passed back through the server and client callbacks. The sync
 * field starts from GlobalTaskQueueManager.time, is checked on each keystroke, and is written back
 * only when Save is pressed.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.valralia.core.kt.orEmpty
import com.valralia.designsystem.buttons.AppButton
import com.valralia.designsystem.text_field.AppTextField
import com.valralia.designsystem.text_field.InputState

@Composable
fun TaskQueueSettings(
    current: BLEType?,
    onDismiss: () -> Unit,
    server: () -> Unit,
    client: () -> Unit
) {
    // The dialog can only be dismissed once a role has been chosen
    val set = current != null
    // Both DialogProperties flags use set, so back-press and outside-tap dismissal stay off while
    // current is null.
    Dialog(onDismiss, DialogProperties(set, set)) {
        Column(modifier = Modifier.background(Color.White).padding(16.dp)) {
            // A null role and a role with an empty name both show "Not set".
            val role = (current?.name ?: "").ifEmpty { "Not set" }
            Text("Current: $role")
            Spacer(Modifier.height(4.dp))
            AppButton("Join as Server", onClick = server)
            Spacer(Modifier.height(4.dp))
            AppButton("Join as Client", onClick = client)
            HorizontalDivider()
            Text("Auto Sync - Server")
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // remember has no keys, so time is read only on the first composition. Later
                // changes to it do not reset the field while the dialog stays shown.
                var autoSync by remember { mutableStateOf(InputState(GlobalTaskQueueManager.time)) }
                AppTextField(
                    inputState = autoSync,
                    modifier = Modifier.width(150.dp),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    onValueChange = {
                        val trimmed = it.trim()
                        autoSync = autoSync.copy(
                            value = trimmed,
                            error = if (trimmed.toIntOrNull().orEmpty() > 300) "Not valid" else ""
                        )
                    }
                )
                // Save is enabled only while the error is blank, so a value flagged as over 300
                // cannot be saved.
                AppButton("Save", enabled = autoSync.error.isBlank(), onClick = {
                    GlobalTaskQueueManager.setSyncTime(autoSync.value.trim())
                })
            }
        }
    }
}
