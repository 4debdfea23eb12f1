/*
 * Turns the picked status indexes into the stored status selection, then reloads tasks. Index 0
 * alone loads the local queue, and any other selection requests tasks for the chosen statuses.
 * Both paths store the returned list and call completed on success.
 */
package com.valralia.dynamic.tasks

import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Applies task queue status selection and reloads the list.
 */
internal suspend fun TaskQueueViewModel.applyStatusSelection(
    intent: SimpleSyntax<TaskQueueState, TaskQueueEvent>,
    indexes: List<Int?>,
    completed: () -> Unit
) {
    // Index 0 is exclusive: picking it newly drops every other status.
    val selected: List<Int?> =
        when {
            // Example: current [2] and picked [0,2] give [0]; current [0] and picked [0,2] give
            // [2]; picked [0] with current [0] leaves nothing, so the current selection is kept.
            indexes.contains(0) && !intent.state.currentStatus.selected.contains(0) ->
                listOf(0)

            else ->
                indexes
                    .minus(0)
                    .ifEmpty { intent.state.currentStatus.selected }
        }

    // The selection is stored before any load starts, so it stays even if onSuccess never runs.
    intent.reduce { state.copy(currentStatus = state.currentStatus.copy(selected = selected)) }

    if (selected.size == 1 && selected.contains(0)) {
        launchOperation(
            { scope -> loadLocalTaskQueue(scope) },
            onSuccess = { list ->
                reduceLocal(intent) { state.copy(tasks = list) }
                completed()
            }
        )
    } else {
        // Selected indexes are positions in statuses, and each name must match a TaskStatusEnum
        // constant or valueOf throws.
        val status = intent.state.statuses
            .filterIndexed { i, _ -> selected.contains(i) }
            .map { it.name }
            .map { TaskStatusEnum.valueOf(it) }
        launchOperation(
            { scope -> updateStatuses(scope, status) },
            onSuccess = { list ->
                reduceLocal(intent) { state.copy(tasks = list) }
                completed()
            }
        )
    }
}
