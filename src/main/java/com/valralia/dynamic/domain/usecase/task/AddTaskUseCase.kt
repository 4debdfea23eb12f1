/*
 * Posts the Params as JSON to the backend's /tasks path and decodes the answer as a
 * CompletedTaskUI; a failed request comes back as backend's Left, unchanged.
 */
package com.valralia.dynamic.domain.usecase.task

import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.usecase.backend
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Sends a task to the backend, which answers with the task it completed.
 */
class AddTaskUseCase(private val json: Json) {
    /**
     * With the default Json, isSilent is left out of the body while it holds its default of false.
     */
    @Serializable
    data class Params(
        val name: String,
        val taskTypeGuid: String,
        val parameters: String,
        val isOffline: Boolean,
        val isSilent: Boolean = false
    )

    /**
     * A 200 answer that isn't a CompletedTaskUI makes decodeFromString throw rather than give a
     * Left.
     */
    suspend operator fun invoke(scope: CoroutineScope, params: Params): Either<Failure, CompletedTaskUI> =
        when (val answer = scope.backend("/tasks", json.encodeToString(params))) {
            is Either.Left -> answer
            is Either.Right -> Either.Right(json.decodeFromString<CompletedTaskUI>(answer.value))
        }
}
