/*
 * Retries a stored task by submitting it again as a new add request built from its name, type guid
 * and parameters, and returns the use case's failure or completed task.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import kotlinx.coroutines.CoroutineScope

/**
 * Requests retry for a selected task.
 */
internal suspend fun TaskQueueViewModel.retryTask(
    scope: CoroutineScope,
    task: TaskLocalUI
): Either<Failure, CompletedTaskUI> {
    // The arguments are positional, so their order must match AddTaskUseCase.Params.
    return addTaskUseCase(
        scope,
        AddTaskUseCase.Params(
            task.name,
            task.taskTypeGuid,
            task.parameters,
            false
        )
    )
}
