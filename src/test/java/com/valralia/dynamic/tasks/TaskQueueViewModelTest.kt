/*
 * Checks TaskQueueViewModel without any UI: the status-selection rules of load, and how retry and
 * requestISBTSync leave state when they fail. Each call returns a Job, and the test joins it under
 * runBlocking before reading any state.
 */
package com.valralia.dynamic.tasks

import com.valralia.TestApp
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.CREATED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.FAILED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.RECEIVED
import com.valralia.task
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class TaskQueueViewModelTest {
    @Test
    fun statusSelectionRules() = runBlocking {
        TestApp.reset(task("c1", CREATED), task("r1", RECEIVED), task("f1", FAILED))
        val viewModel = TaskQueueViewModel()
        // Loads with the given indexes, then returns the selected indexes paired with the guids
        // now listed; joining the Job first settles stateFlow.
        suspend fun pick(vararg indexes: Int): Pair<List<Int?>, List<String>> {
            viewModel.load(indexes.toList()).join()
            val state = viewModel.stateFlow.value
            return state.currentStatus.selected to state.tasks.map { it.tasksGuid }
        }
        // 0 already picked drops out beside other statuses; nothing picked keeps the selection.
        assertEquals(listOf(1, 2) to listOf("c1", "r1"), pick(0, 1, 2))
        assertEquals(listOf(1, 2) to listOf("c1", "r1"), pick())
        // 0 newly picked wins over the rest.
        assertEquals(listOf(0) to listOf("c1", "r1", "f1"), pick(1, 2, 0))
    }

    @Test
    fun refusedRequestsFailTheTaskAndClearTheLoading() = runBlocking {
        TestApp.reset(task("f1", FAILED))
        val viewModel = TaskQueueViewModel()
        // With TestApp.refused around the retry, f1 must stay FAILED but gain a sent time, and the
        // loading flag must end false.
        TestApp.refused { runBlocking { viewModel.retry(task("f1", FAILED)).join() } }
        val failed = TestApp.repository.loadTasks().single()
        assertEquals(FAILED.name, failed.taskStatus)
        assertNotNull(failed.taskSentDateTime)
        assertFalse(viewModel.status.value)
        // A key the backend has no file for.
        viewModel.requestISBTSync().join()
        assertNull(TestApp.settings.getStringOrNull("CACHE_ISBT"))
        assertFalse(viewModel.status.value)
    }
}
