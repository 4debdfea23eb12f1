/*
 * Returns every task in the local store, whatever its status, as a Right.
 */
package com.valralia.dynamic.domain.usecase.task

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import kotlinx.coroutines.CoroutineScope

/**
 * The whole local task queue.
 */
class LoadLocalTaskQueueUseCase(private val taskDBRepository: TaskDBRepository) {
    class Params

    /**
     * The file is read on the calling thread; a read or decode error is thrown, not turned into a
     * Left.
     */
    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, List<TaskLocalUI>> =
        Either.Right(taskDBRepository.loadTasks())
}
