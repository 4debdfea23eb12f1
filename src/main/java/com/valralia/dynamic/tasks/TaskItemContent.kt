/*
 * Draws the list item at a given index as a task row through the screen, and wires its delete and
 * retry callbacks to the view model.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.valralia.dynamic.models.domain.task.TaskLocalUI

private class TaskItemContent(
    private val items: List<Any>,
    private val screen: TaskQueueScreen,
    private val viewModel: TaskQueueViewModel
): @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The cast fails with a ClassCastException if the item at that index is not a TaskLocalUI.
        val task = items[index] as TaskLocalUI
        // Both actions are remembered per view model and task
        screen.TaskStatusItem(
            task = task,
            remember(viewModel, task) { { viewModel.deleteTask(task) } },
            remember(viewModel, task) { { viewModel.retry(task) } }
        )
    }
}
