/*
 * Thin wrappers over Material 3 buttons: filled and outlined ones with a text label, and an icon
 * button.
 */
package com.valralia.designsystem.buttons

import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun AppButton(label: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled) { Text(label) }
}

@Composable
fun AppIconButton(icon: ImageVector, onClick: () -> Unit) {
    // The icon's name doubles as its content description, e.g. Filled.Settings, so screen readers
    // and UI tests can find the button by it.
    IconButton(onClick = onClick) { Icon(icon, contentDescription = icon.name) }
}

@Composable
fun AppOutlineButton(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(onClick = onClick, modifier = modifier) { Text(label) }
}
