/*
 * Loads the locally stored task queue by running the use case with default params in the given
 * scope, and returns either a failure or the task list.
 */
package com.valralia.dynamic.tasks

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import kotlinx.coroutines.CoroutineScope

internal suspend fun TaskQueueViewModel.loadLocalTaskQueue(
    scope: CoroutineScope
): Either<Failure, List<TaskLocalUI>> {
    return loadLocalTaskQueueUseCase(
        scope,
        LoadLocalTaskQueueUseCase.Params()
    )
}
