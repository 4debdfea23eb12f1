/*
 * Keeps the local task queue as a JSON list in a single file: every read decodes the whole file,
 * and every change loads the list, transforms it and writes it all back. Status changes go through
 * edit, which rewrites only the task with the given guid and stamps times in epoch milliseconds.
 */
package com.valralia.dynamic.domain.repository

import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import kotlinx.serialization.json.Json
import java.io.File
import java.util.UUID

/**
 * The local task store: a JSON list of TaskLocalUI in one file of the data folder.
 */
class TaskDBRepository(private val file: File, private val json: Json) {
    /**
     * A missing file reads as an empty queue; the lock is reentrant, so update can call this while
     * it holds the lock.
     */
    @Synchronized
    fun loadTasks(): List<TaskLocalUI> =
        if (file.exists()) json.decodeFromString(file.readText()) else emptyList()

    /**
     * Matches the stored string against enum names, e.g. [CREATED, FAILED] keeps tasks stored as
     * "CREATED" or "FAILED".
     */
    fun loadTasks(statuses: List<TaskStatusEnum>): List<TaskLocalUI> =
        loadTasks().filter { task -> statuses.any { it.name == task.taskStatus } }

    fun delete(tasksGuid: String) = update { list -> list.filterNot { it.tasksGuid == tasksGuid } }

    fun changeStatus(tasksGuid: String, status: TaskStatusEnum) =
        edit(tasksGuid) { it.copy(taskStatus = status.name) }

    fun sent(tasksGuid: String) =
        edit(tasksGuid) { it.copy(taskStatus = TaskStatusEnum.SENT.name, taskSentDateTime = now()) }

    fun success(tasksGuid: String) =
        edit(tasksGuid) { it.copy(taskStatus = TaskStatusEnum.COMPLETED.name, taskCompleteDateTime = now()) }

    /**
     * A failure stamps taskCompleteDateTime just as success does; only the status tells them
     * apart.
     */
    fun failure(tasksGuid: String) =
        edit(tasksGuid) { it.copy(taskStatus = TaskStatusEnum.FAILED.name, taskCompleteDateTime = now()) }

    /**
     * Stores a task handed over by another device under a new guid, as RECEIVED.
     */
    fun insertFrom(
        name: String,
        taskTypeGuid: String,
        usersGuid: String,
        tenantsGuid: String,
        taskCreateDateTime: Long?,
        taskReceiveDateTime: Long?,
        parameters: String
    ) = update { list ->
        list + TaskLocalUI(
            UUID.randomUUID().toString(), TaskStatusEnum.RECEIVED.name, name, taskTypeGuid, usersGuid,
            tenantsGuid, parameters, taskCreateDateTime, taskReceiveDateTime = taskReceiveDateTime ?: now()
        )
    }

    private fun now() = System.currentTimeMillis()

    /**
     * An unknown guid leaves every task as it was, yet the file is still rewritten.
     */
    private fun edit(tasksGuid: String, change: (TaskLocalUI) -> TaskLocalUI) =
        update { list -> list.map { if (it.tasksGuid == tasksGuid) change(it) else it } }

    /**
     * Read, change and write happen under one lock, so two changes on this repository can't lose
     * each other's edit.
     */
    @Synchronized
    private fun update(change: (List<TaskLocalUI>) -> List<TaskLocalUI>) =
        file.writeText(json.encodeToString(change(loadTasks())))
}
