/*
 * Frames the section of the chosen BLE role with a heading, "BLE server" or "BLE client", above
 * the caller's content.
 */
package com.valralia.features.sync.ble

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleServer

/**
 * Both public functions go through BLEContainer and differ only in the heading they pass.
 */
@Composable
fun BLEServerContainer(server: BleServer, content: @Composable () -> Unit) = BLEContainer("BLE server", content)

@Composable
fun BLEClientContainer(client: BleClient, content: @Composable () -> Unit) = BLEContainer("BLE client", content)

// The section of the BLE role in use: its title, then its content.
@Composable
private fun BLEContainer(title: String, content: @Composable () -> Unit) {
    Column {
        Text(title, style = MaterialTheme.typography.titleMedium)
        content()
    }
}
