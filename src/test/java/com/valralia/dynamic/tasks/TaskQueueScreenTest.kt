package com.valralia.dynamic.tasks

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.navigator.Navigator
import com.valralia.TestApp
import com.valralia.core.architecture.PageContainer
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.COMPLETED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.CREATED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.FAILED
import com.valralia.platform.date.toDateTimeUI
import com.valralia.task
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import java.io.File

/**
 * The waitUntilAtLeastOneExists and waitUntilDoesNotExist calls below are ExperimentalTestApi, so
 * this opt-in is needed for them to compile.
 */
@OptIn(ExperimentalTestApi::class)
class TaskQueueScreenTest {
    /**
     * JUnit reads rules from fields or getters, so the annotation goes on the getter of the Kotlin
     * property.
     */
    @get:Rule
    val rule = createComposeRule()

    /**
     * Resets TestApp with the given tasks before setting content. The compose rule accepts
     * setContent only once per test, so each test calls start at most once.
     */
    private fun start(vararg tasks: TaskLocalUI) {
        TestApp.reset(*tasks)
        rule.setContent { Navigator(TaskQueueScreen()) }
    }

    /**
     * hasText matches the whole text by default, so "c1" finds a node showing just that guid, not
     * a longer text that contains it.
     */
    private fun waitFor(text: String) = rule.waitUntilAtLeastOneExists(hasText(text), 5000)

    /**
     * Polls TestApp's stored status rather than the nodes, so it passes as soon as the repository
     * changes, whether or not the card has redrawn.
     */
    private fun waitForStatus(guid: String, status: String) = rule.waitUntil(5000) { TestApp.status(guid) == status }

    @Test
    fun startShowsTheToolbarTheSyncButtonsAndTheLocalQueue() {
        start(task("c1", CREATED))
        waitFor("c1")
        rule.onNodeWithText("Scan").assertExists()
        rule.onNodeWithContentDescription("Filled.Settings").assertExists()
        listOf("Sync Data", "Sync Metadata", "Sync Tasks", "Sync ALL").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun cardsShowTenRowsAndTheActionsOfTheirStatus() {
        start(task("c1", CREATED), task("f1", FAILED))
        waitFor("f1")
        // There are two cards, so each of the ten labels must appear exactly twice.
        listOf("Guid", "Status", "User", "Tenants", "Created", "Sent", "Completed", "Recieve", "Name", "taskTypeGuid")
            .forEach { rule.onAllNodesWithText("$it: ").assertCountEquals(2) }
        // Across both cards, exactly two nodes show 1000 ms as formatted by toDateTimeUI.
        rule.onAllNodesWithText(1_000L.toDateTimeUI()!!).assertCountEquals(2)
        rule.onAllNodesWithText("Delete").assertCountEquals(2)
        // Both cards offer Delete, but Retry shows only on the FAILED card.
        rule.onAllNodesWithText("Retry").assertCountEquals(1)
    }

    @Test
    fun statusFilterListsTheTasksInThePickedStatuses() {
        start(task("c1", CREATED), task("f1", FAILED))
        waitFor("c1")
        rule.onNodeWithText("Status: All").performClick()
        // Matching only inside the popup keeps the click on the menu item and off any other node
        // showing the same text.
        rule.onNode(hasText("FAILED") and hasAnyAncestor(isPopup())).performClick()
        // With only FAILED picked, the CREATED task must leave the list.
        rule.waitUntilDoesNotExist(hasText("c1"), 5000)
        rule.onNodeWithText("Status: FAILED").assertExists()
        rule.onNode(hasText("All") and hasAnyAncestor(isPopup())).performClick()
        waitFor("c1")
        rule.onNodeWithText("Status: All").assertExists()
    }

    @Test
    fun deleteRemovesTheTaskAndReloads() {
        start(task("c1", CREATED), task("f1", FAILED))
        waitFor("c1")
        // The first Delete is taken to belong to c1's card, the first one listed.
        rule.onAllNodesWithText("Delete")[0].performClick()
        rule.waitUntilDoesNotExist(hasText("c1"), 5000)
        assertEquals(listOf("f1"), TestApp.repository.loadTasks().map { it.tasksGuid })
    }

    @Test
    fun retrySendsTheFailedTaskAgain() {
        start(task("f1", FAILED))
        waitFor("f1")
        rule.onNodeWithText("Retry").performClick()
        waitFor("COMPLETED")
        assertEquals(COMPLETED.name, TestApp.status("f1"))
        assertEquals("name-f1", com.valralia.backend.received.last().name)
    }

    @Test
    fun syncDataAndMetadataKeepTheServedFilesInTheCache() {
        // Writes the two files the sync buttons fetch under the keys DATA and METADATA; each
        // synced value is expected in settings under CACHE_ plus its key.
        File(TestApp.cacheDir, "DATA").writeText("data")
        File(TestApp.cacheDir, "METADATA").writeText("metadata")
        start()
        rule.onNodeWithText("Sync Data").performClick()
        rule.onNodeWithText("Sync Metadata").performClick()
        // Waits on the metadata key, set by the later click, before reading the data key.
        rule.waitUntil(5000) { TestApp.settings.getStringOrNull("CACHE_METADATA") == "metadata" }
        assertEquals("data", TestApp.settings.getStringOrNull("CACHE_DATA"))
    }

    @Test
    fun syncTasksSendsTheQueueAndSyncAllTheFailedTasksToo() {
        start(task("c1", CREATED), task("f1", FAILED))
        waitFor("c1")
        rule.onNodeWithText("Sync Tasks").performClick()
        waitForStatus("c1", COMPLETED.name)
        // After the reload f1 still shows its Retry, because Sync Tasks leaves FAILED tasks alone;
        // Sync ALL then sends it.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Retry").fetchSemanticsNodes().size == 1 }
        assertEquals(FAILED.name, TestApp.status("f1"))
        rule.onNodeWithText("Sync ALL").performClick()
        waitForStatus("f1", COMPLETED.name)
    }

    @Test
    fun loadingShowsWhileAnOperationRunsAndClearsOnFailure() {
        // Builds the view model and PageContainer directly, with no-op callbacks, so the test
        // decides when the operation answers.
        TestApp.reset()
        val viewModel = TaskQueueViewModel()
        rule.setContent { PageContainer(viewModel.status.collectAsState().value, {}, {}, {}) }
        val answer = CompletableDeferred<Either<Failure, Unit>>()
        var succeeded = false
        // launchOperation suspends on the deferred, so the operation stays pending until the test
        // completes it.
        viewModel.screenModelScope.launch { viewModel.launchOperation({ answer.await() }, onSuccess = { succeeded = true }) }
        val progress = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        rule.waitUntilAtLeastOneExists(progress, 5000)
        // A Left answer must clear the indeterminate progress without running onSuccess.
        answer.complete(Either.Left(Failure("refused")))
        rule.waitUntilDoesNotExist(progress, 5000)
        assertEquals(false, succeeded)
    }

    @Test
    fun settingsDialogStoresTheChosenRole() {
        start()
        rule.onNodeWithContentDescription("Filled.Settings").performClick()
        // No role is stored after reset, so the dialog reports Not set; Join as Server must then
        // store SERVER under BLE_SETTINGS_TYPE.
        waitFor("Current: Not set")
        rule.onNodeWithText("Join as Server").performClick()
        waitFor("Current: SERVER")
        assertEquals("SERVER", TestApp.settings.getStringOrNull("BLE_SETTINGS_TYPE"))
    }

    @Test
    fun autoSyncRefusesLongIntervalsAndSendsTheQueue() {
        start(task("c1", CREATED))
        rule.onNodeWithContentDescription("Filled.Settings").performClick()
        // onNode demands a single match, so the dialog must hold exactly one editable field, the
        // sync interval; 301 is refused with Not valid and a disabled Save.
        rule.onNode(hasSetTextAction()).performTextInput("301")
        waitFor("Not valid")
        rule.onNodeWithText("Save").assertIsNotEnabled()
        rule.onNode(hasSetTextAction()).performTextReplacement("1")
        // An interval of 1 is accepted, and saving starts the loop that sends c1.
        rule.onNodeWithText("Save").assertIsEnabled().performClick()
        waitForStatus("c1", COMPLETED.name)
        // GlobalTaskQueueManager is shared across tests, so the interval is set to 0 before this
        // test ends.
        GlobalTaskQueueManager.setSyncTime("0")
        // The running loop ends at its next wake-up, a second on.
        Thread.sleep(1500)
    }
}
