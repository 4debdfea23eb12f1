package com.valralia.dynamic.tasks

import com.russhwolf.settings.Settings
import com.valralia.core.models.Either
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

data object GlobalTaskQueueManager : KoinComponent {
    private val settings: Settings by inject()
    private val taskDBRepository: TaskDBRepository by inject()
    private val addTaskUseCase: AddTaskUseCase by inject()

    private const val AUTO_SYNC = "AUTO_SYNC_VALUE_GLOBAL"
    @Volatile
    private var loop: Job? = null

    /**
     * Blank or "0" means auto sync is off.
     */
    private fun String.valid(): Boolean = isNotBlank() && this != "0"

    fun init() {
        if (time.valid()) {
            sync()
        }
    }

    val time: String
        get() = settings.getStringOrNull(AUTO_SYNC).orEmpty().trim()

    fun setSyncTime(time: String) {
        val oldTime = this.time
        settings.putString(AUTO_SYNC, time.trim())
        // A loop starts only when auto sync goes from off to on and the last loop has ended; while it
        // stays on, the running loop reschedules itself.
        if (!oldTime.valid() && time.valid() && loop?.isActive != true) {
            sync()
        }
    }

    private fun sync() {
        loop = GlobalScope.launch { syncTasks() }
    }

    // Sends the next pending task and reschedules itself; when nothing is pending,
    // waits for the configured interval (in seconds) before checking again.
    private suspend fun syncTasks() {
        val list = taskDBRepository.loadTasks()
        val task = list.firstOrNull {
            it.taskStatus == "CREATED" || it.taskStatus == "RECEIVED"
        }
        if (task == null) {
            // Auto sync was switched off while the queue was idle
            if (!time.valid()) return
            // The interval is in seconds; for example "30" waits 30000 ms.
            delay(time.toLong() * 1000L)
            sync()
            return
        }
        taskDBRepository.sent(task.tasksGuid)
        val result =
            addTaskUseCase(
                GlobalScope,
                AddTaskUseCase.Params(
                    task.name, task.taskTypeGuid, task.parameters, false, false
                )
            )
        if (result is Either.Right) {
            taskDBRepository.success(task.tasksGuid)
            // Success moves straight on to the next pending task without waiting.
            sync()
        } else if (result is Either.Left) {
            // No further sync is scheduled after a failure.
            taskDBRepository.failure(task.tasksGuid)
        }
    }
}
