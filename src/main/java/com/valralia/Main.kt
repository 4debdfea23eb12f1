/*
 * Wires the program together and starts it. appModule registers single instances in Koin: settings
 * kept in a properties file of the data folder, the shared Json, the task store in tasks.json, the
 * use cases built on them, and the BLE client and server. main picks and creates the data folder,
 * starts Koin, initialises the two global task queue managers and only then opens the window,
 * whose screen model resolves its parts from Koin.
 */
package com.valralia

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.navigator.Navigator
import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.Settings
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.tasks.GlobalBLETaskQueueManager
import com.valralia.dynamic.tasks.GlobalTaskQueueManager
import com.valralia.dynamic.tasks.TaskQueueScreen
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleServer
import kotlinx.serialization.json.Json
import org.koin.core.context.startKoin
import org.koin.dsl.module
import java.io.File
import java.util.Properties

/**
 * The program's parts; the settings and the local task store live in the data folder.
 */
fun appModule(dataDir: File) = module {
    single<Settings> {
        val file = File(dataDir, "settings.properties")
        // A missing file leaves the settings empty; each change below rewrites the whole file from
        // the changed properties.
        val properties = Properties().apply { if (file.exists()) file.reader().use { load(it) } }
        PropertiesSettings(properties) { changed -> file.writer().use { changed.store(it, null) } }
    }
    single<Json> { Json }
    single { TaskDBRepository(File(dataDir, "tasks.json"), get()) }
    single { AddTaskUseCase(get()) }
    single { LoadLocalTaskQueueUseCase(get()) }
    single { LoadAllCacheUseCase(get()) }
    single { BleClient() }
    single { BleServer() }
}

fun main() {
    val home = File(System.getProperty("user.home"), ".valralia-tasks").path
    // The system property valralia.data overrides the folder in the home directory; mkdirs creates
    // it with any missing parents.
    val dataDir = File(System.getProperty("valralia.data", home)).apply { mkdirs() }
    startKoin { modules(appModule(dataDir)) }
    GlobalTaskQueueManager.init()
    GlobalBLETaskQueueManager.init()
    application {
        Window(onCloseRequest = ::exitApplication, title = "Task queue") {
            MaterialTheme { Navigator(TaskQueueScreen()) }
        }
    }
}
