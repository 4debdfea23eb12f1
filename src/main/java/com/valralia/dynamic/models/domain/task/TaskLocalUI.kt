package com.valralia.dynamic.models.domain.task

import kotlinx.serialization.Serializable

/**
 * A task in the local queue; times are epoch milliseconds.
 */
@Serializable
data class TaskLocalUI(
    val tasksGuid: String,
    val taskStatus: String,
    val name: String,
    val taskTypeGuid: String,
    val usersGuid: String,
    val tenantsGuid: String,
    val parameters: String,
    val taskCreateDateTime: Long? = null,
    val taskSentDateTime: Long? = null,
    val taskCompleteDateTime: Long? = null,
    val taskReceiveDateTime: Long? = null,
)
