/*
 * Moves tasks between two devices over BLE. The device set up as client serializes its pending
 * tasks to JSON and sends them in 200-character chunks between "start" and "end" markers. The
 * server side joins the chunks, decodes them, stores each task in its repository and replies
 * "completed" or "failed". init launches listener registration, role start-up and the send loop on
 * GlobalScope. lastFiltered holds the batch waiting for a reply, and new sends pause while it is
 * non-empty.
 */
package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import com.valralia.platform.ble.chat.BLEServerListener
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleClientListener
import com.valralia.platform.ble.chat.BleServer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

data object GlobalBLETaskQueueManager : KoinComponent {
    fun init() {
        GlobalScope.launch {
            initListener()
            autoStart()
            sentByBLE()
        }
    }

    internal val taskDBRepository: TaskDBRepository by inject()
    private val json: Json by inject()
    private val settings: Settings by inject()
    private val client: BleClient by inject()
    internal val server: BleServer by inject()

    /**
     * Batch most recently sent and not yet answered. sentByBLE sets it, and the client listener
     * clears it from a callback or a launched coroutine.
     */
    internal var lastFiltered = listOf<TaskLocalUI>()
    private const val START = "start"
    private const val END = "end"
    private const val COMPLETED = "completed"
    private const val FAILED = "failed"
    internal const val BLE_SETTINGS_TYPE = "BLE_SETTINGS_TYPE"
    private const val DELAY_TIME_MIN = 5000L
    internal const val DELAY_TIME = 15000L
    /**
     * Server-side buffer that collects chunk text between the start and end markers. It is emptied
     * on each start marker.
     */
    private var jsonTemp = ""
    private var log = arrayListOf<String>()

    /**
     * Retries by recursion. It waits 10 s (DELAY_TIME_MIN × 2) while no role is stored, and 5 s
     * after any exception. The SERVER match is checked first, so a type that contains both words
     * starts the server.
     */
    suspend fun autoStart() {
        try {
            val type = settings.getStringOrNull(BLE_SETTINGS_TYPE)
            if (type.isNullOrBlank()) {
                delay(DELAY_TIME_MIN * 2)
                autoStart()
                return
            }

            if (type.contains("SERVER", true)) {
                if (server.isConnected().value.not()) {
                    server.start()
                }
            } else if (type.contains("CLIENT", true)) {
                if (client.isConnected().value.not()) {
                    client.startScan()
                }
            }
        } catch (ex: Exception) {
            delay(DELAY_TIME_MIN)
            autoStart()
            return
        }
    }

    /**
     * Registers one listener under the key "server" and one under "client". If registration
     * throws, it waits 5 s and registers both again.
     */
    internal suspend fun initListener() {
        try {
            // Incoming data chunks from the client are assembled and stored
            server.setListener("server", object : BLEServerListener {
                override fun onMessageReceived(message: String?) {
                    handleMessage(message)
                }
            })
            // Once the server confirms receipt, the last sent tasks are marked as sent; when it failed, they are sent again
            client.setListener("client", object : BleClientListener {
                override fun onMessageReceived(message: String?) {
                    // On "completed", the status updates run in a new coroutine, and lastFiltered
                    // is cleared only after every task is marked. On "failed", the list is cleared
                    // without any status change, so the same tasks qualify for the next round.
                    if (message == COMPLETED) {
                        GlobalScope.launch {
                            lastFiltered.forEach {
                                taskDBRepository.changeStatus(
                                    it.tasksGuid,
                                    TaskStatusEnum.SENT_TO_SERVER
                                )
                            }
                            lastFiltered = emptyList()
                        }
                    } else if (message == FAILED) {
                        lastFiltered = emptyList()
                    }
                }
            })

        } catch (ex: Exception) {
            delay(DELAY_TIME_MIN)
            initListener()
            return
        }
    }

    /**
     * Send loop that repeats every 15 s by recursion. It waits while a batch is unanswered. It
     * calls autoStart again when the client is disconnected, no role is stored, or the role
     * contains "server".
     */
    internal suspend fun sentByBLE() {
        try {
            val type = settings.getStringOrNull(BLE_SETTINGS_TYPE)
            println(client)
            if (lastFiltered.isNotEmpty()) {
                delay(DELAY_TIME)
                sentByBLE()
            } else if (client.isConnected().value.not() || type.isNullOrBlank() || type.contains("server", true))
            {
                delay(DELAY_TIME)
                autoStart()
                delay(DELAY_TIME)
                sentByBLE()
            }

            val tasks = taskDBRepository.loadTasks()
            val filtered =
                tasks.filter { it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED" }
            if (filtered.isEmpty()) {
                delay(DELAY_TIME)
                sentByBLE()
            }
            val data = json.encodeToString(filtered)

            // Example: a 450-character JSON string gives chunks of 200, 200 and 50 characters.
            // That makes five messages with the markers: start, three chunks, end.
            val chunkData = data.chunked(200)

            client.sendMessage(START)
            delay(50)
            chunkData.forEach {
                delay(50)
                client.sendMessage(it)
            }
            delay(50)
            // Set before the end marker, so a "completed" reply that arrives right after END finds
            // this batch.
            lastFiltered = filtered
            client.sendMessage(END)
            delay(DELAY_TIME)
            sentByBLE()
            return
        } catch (ex: Exception) {
            delay(DELAY_TIME)
            sentByBLE()
            return
        }
    }

    /**
     * A message equal to a marker is treated as control. Any other non-null text is appended to
     * jsonTemp.
     */
    internal fun handleMessage(message: String?) {
        if (message == null) {
            return
        } else if (message == START) {
            jsonTemp = ""
            setStatus(true)

        } else if (message == END) {
            setStatus(false)
            // If decoding fails, the text and exception are printed and "failed" is sent back.
            // jsonTemp keeps its content until the next start marker.
            val data = try {
                json.decodeFromString<List<TaskLocalUI>>(jsonTemp )
            } catch (ex: Exception) {
                println(jsonTemp)
                println(ex)
                server.sendMessage(FAILED)
                return
            }
            // Only the listed fields go to insertFrom; tasksGuid and taskStatus from the received
            // task are not passed.
            data.forEach {
                taskDBRepository.insertFrom(
                    it.name,
                    it.taskTypeGuid,
                    it.usersGuid,
                    it.tenantsGuid,
                    it.taskCreateDateTime,
                    it.taskReceiveDateTime,
                    it.parameters
                )
            }
            server.sendMessage(COMPLETED)
            setSuccess("Received")
        } else {
            jsonTemp += message
        }
    }

    private fun setStatus(status: Boolean) {
    }

    /**
     * The log is never trimmed, and each call prints every entry collected so far between "***"
     * lines.
     */
    private fun setStatus(status: String) {
        log.add(status)
        printLogs()
    }

    private fun setSuccess(message: String) {
        log.add(message)
        printLogs()
    }

    internal fun setError(message: String) {
        log.add(message)
        printLogs()
    }

    private fun printLogs() {
        println("***")
        log.forEach {
            println(it)
        }
        println("***")
    }

    internal fun stopLoading() {

    }
}
