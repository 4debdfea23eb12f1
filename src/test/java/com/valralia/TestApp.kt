/*
 * Sets up the program once for every test, the way main does, over a temporary data folder. Object
 * initialisation points the backend URL and the BLE port at free ports, starts Koin with appModule
 * and starts the test backend on the cache folder. reset replaces the stored tasks and clears
 * settings between tests, and refused points the backend URL at an unused port while a block runs.
 */
package com.valralia

import com.russhwolf.settings.Settings
import com.valralia.backend.startBackend
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import kotlinx.serialization.json.Json
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

/**
 * The program as main() joins it, over a temporary data folder, with the backend stand-in; one for all tests.
 */
object TestApp {
    val dataDir: File = Files.createTempDirectory("tasks").toFile()
    val cacheDir = File(dataDir, "cache").apply { mkdirs() }
    /**
     * freePort closes its socket after reading the port, so the port is free for the backend but
     * not held for it.
     */
    private val backendUrl = "http://localhost:${freePort()}"

    init {
        // Set before any request, since backendUrl reads this property on every call.
        System.setProperty("valralia.backend", backendUrl)
        System.setProperty("valralia.ble.port", "${freePort()}")
        startKoin { modules(appModule(dataDir)) }
        startBackend(cacheDir)
    }

    val repository: TaskDBRepository get() = GlobalContext.get().get()
    val settings: Settings get() = GlobalContext.get().get()

    fun reset(vararg tasks: TaskLocalUI) {
        File(dataDir, "tasks.json").writeText(Json.encodeToString(tasks.toList()))
        // Clearing settings also drops any stored CACHE_ entries and the BLE role.
        settings.clear()
    }

    /**
     * Throws when no task has the guid.
     */
    fun status(guid: String) = repository.loadTasks().first { it.tasksGuid == guid }.taskStatus

    /**
     * Runs block with the backend refusing every request.
     */
    fun <T> refused(block: () -> T): T {
        // A port just freed has nothing listening, so each request is refused; as backendUrl reads
        // the property per call, the change applies at once.
        System.setProperty("valralia.backend", "http://localhost:${freePort()}")
        try {
            return block()
        } finally {
            System.setProperty("valralia.backend", backendUrl)
        }
    }

    private fun freePort() = ServerSocket(0).use { it.localPort }
}

/**
 * Created at 1000 ms, with name and type taken from the guid, e.g. name-c1 and type-c1.
 */
fun task(guid: String, status: TaskStatusEnum) =
    TaskLocalUI(guid, status.name, "name-$guid", "type-$guid", "user", "tenant", "{}", 1_000L)
