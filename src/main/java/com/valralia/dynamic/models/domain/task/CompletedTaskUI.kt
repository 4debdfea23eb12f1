package com.valralia.dynamic.models.domain.task

import kotlinx.serialization.Serializable

/**
 * The backend's answer to a task it took: the guid it gave the task, and when it completed.
 */
@Serializable
data class CompletedTaskUI(
    val tasksGuid: String,
    val name: String,
    val taskTypeGuid: String,
    val taskCompleteDateTime: Long,
)
