// Stand-in for the BLE radio's client side, which this machine lacks: its scan connects to the BleServer
// stand-in's loopback TCP port (system property valralia.ble.port), one message a line.
package com.valralia.platform.ble.chat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.IOException
import java.io.PrintWriter
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

interface BleClientListener {
    fun onMessageReceived(message: String?)
}

class BleClient {
    private val listeners = ConcurrentHashMap<String, BleClientListener>()
    private val connected = MutableStateFlow(false)
    @Volatile
    private var writer: PrintWriter? = null

    fun isConnected(): StateFlow<Boolean> = connected

    fun setListener(name: String, listener: BleClientListener) {
        listeners[name] = listener
    }

    /**
     * Connects to the server and reads its messages until it goes; stays unconnected when none listens.
     */
    fun startScan() {
        thread(isDaemon = true) {
            try {
                Socket(InetAddress.getLoopbackAddress(), blePort).use { socket ->
                    writer = PrintWriter(socket.getOutputStream(), true)
                    connected.value = true
                    socket.getInputStream().bufferedReader().forEachLine { line ->
                        listeners.values.forEach { it.onMessageReceived(line) }
                    }
                }
            } catch (_: IOException) {
            }
            connected.value = false
        }
    }

    fun sendMessage(message: String) {
        writer?.println(message)
    }

    /**
     * There are no device settings to open here: scans again when not connected.
     */
    fun navToBLESettings() {
        if (!connected.value) startScan()
    }
}
