// Stand-in for the BLE radio's server side, which this machine lacks: it listens on a loopback TCP port
// (system property valralia.ble.port), one message a line.
package com.valralia.platform.ble.chat

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.IOException
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

interface BLEServerListener {
    fun onMessageReceived(message: String?)
}

internal val blePort: Int get() = Integer.getInteger("valralia.ble.port", 8091)

class BleServer {
    private val listeners = ConcurrentHashMap<String, BLEServerListener>()
    private val clients = CopyOnWriteArrayList<PrintWriter>()
    private val running = MutableStateFlow(false)
    private val count = MutableStateFlow(0)
    val connectedCount: StateFlow<Int> = count

    fun isConnected(): StateFlow<Boolean> = running

    fun setListener(name: String, listener: BLEServerListener) {
        listeners[name] = listener
    }

    fun start() {
        val socket = ServerSocket(blePort, 50, InetAddress.getLoopbackAddress())
        running.value = true
        thread(isDaemon = true) {
            while (true) {
                val client = socket.accept()
                thread(isDaemon = true) { serve(client) }
            }
        }
    }

    private fun serve(socket: Socket) {
        val writer = PrintWriter(socket.getOutputStream(), true)
        clients += writer
        count.value = clients.size
        try {
            socket.getInputStream().bufferedReader().forEachLine { line ->
                listeners.values.forEach { it.onMessageReceived(line) }
            }
        } catch (_: IOException) {
        }
        clients -= writer
        count.value = clients.size
    }

    /**
     * Sends the message to every connected client.
     */
    fun sendMessage(message: String) = clients.forEach { it.println(message) }
}
