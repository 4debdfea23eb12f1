/*
 * Drives one program through both BLE roles by way of the UI. It starts as server, switches to
 * client in the settings, waits for the ISBT value from the backend's folder to reach settings,
 * then lets the client hand its queued tasks over. As both roles share one store, the sent tasks
 * end SENT_TO_SERVER beside RECEIVED copies under new guids. A second part feeds a hand-over that
 * can't be decoded and expects the pending list to clear with nothing stored.
 */
package com.valralia.dynamic.tasks

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cafe.adriel.voyager.navigator.Navigator
import com.valralia.TestApp
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.CREATED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.RECEIVED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.SENT_TO_SERVER
import com.valralia.platform.ble.chat.BleClient
import com.valralia.task
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.io.File

/**
 * The opt-ins cover waitUntilAtLeastOneExists and the use of GlobalScope.
 */
@OptIn(ExperimentalTestApi::class, DelicateCoroutinesApi::class)
class GlobalBLETaskQueueManagerTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Fails when the text hasn't appeared within 5 s.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 5000)

    @Test
    fun serverAndClientHandTheQueuedTasksOver() {
        // One program plays both roles: what the client sends comes back into the same store.
        TestApp.reset(task("c1", CREATED), task("c2", CREATED))
        File(TestApp.cacheDir, "ISBT").writeText("isbt")
        // Stored under the key setBLEType writes, before autoStart runs.
        TestApp.settings.putString(GlobalBLETaskQueueManager.BLE_SETTINGS_TYPE, "SERVER")
        runBlocking {
            GlobalBLETaskQueueManager.initListener()
            GlobalBLETaskQueueManager.autoStart()
        }
        rule.setContent { Navigator(TaskQueueScreen()) }
        waitFor("Server Works")
        waitFor("Client connected count - 0")

        // Opens the settings through the icon's content description.
        rule.onNodeWithContentDescription("Filled.Settings").performClick()
        rule.onNodeWithText("Join as Client").performClick()
        // Called again so the role chosen in the settings takes effect.
        runBlocking { GlobalBLETaskQueueManager.autoStart() }
        waitFor("Client Connected")
        waitFor("Pair Device")
        rule.waitUntil(5000) { TestApp.settings.getStringOrNull("CACHE_ISBT") == "isbt" }

        // sentByBLE runs in the background and is cancelled once the hand-over shows in the store.
        val sending = GlobalScope.launch { GlobalBLETaskQueueManager.sentByBLE() }
        // Four tasks: the two originals and the two received copies.
        rule.waitUntil(5000) { TestApp.repository.loadTasks().size == 4 && TestApp.status("c2") == SENT_TO_SERVER.name }
        sending.cancel()
        // The copies carry new guids, so splitting by the original guids separates them.
        val (sent, received) = TestApp.repository.loadTasks().partition { it.tasksGuid in listOf("c1", "c2") }
        assertEquals(listOf(SENT_TO_SERVER.name, SENT_TO_SERVER.name), sent.map { it.taskStatus })
        // The copies keep the names, which ties each one to its source.
        assertEquals(listOf(RECEIVED.name to "name-c1", RECEIVED.name to "name-c2"), received.map { it.taskStatus to it.name })

        // A hand-over the server can't read is not confirmed: the client keeps its task to send again.
        TestApp.reset(task("c3", CREATED))
        // The client's pending list is set by hand to the one stored task.
        GlobalBLETaskQueueManager.lastFiltered = TestApp.repository.loadTasks()
        // A start marker, a cut-off JSON fragment and an end marker, so the server can't decode
        // what it gets.
        listOf("start", "[{\"tasksGuid\":\"c3\",", "end").forEach { GlobalContext.get().get<BleClient>().sendMessage(it) }
        rule.waitUntil(5000) { GlobalBLETaskQueueManager.lastFiltered.isEmpty() }
        // The pending list cleared, yet the task stayed CREATED and was not marked SENT_TO_SERVER.
        assertEquals(listOf(CREATED.name), TestApp.repository.loadTasks().map { it.taskStatus })
    }
}
