/*
 * Holds the task queue screen's state in an Orbit container and runs the screen's actions as
 * intents. Each action changes the local store or the backend cache, then calls reload, which
 * hands the current status selection to applyStatusSelection. Network work runs inside
 * launchOperation, which raises the loading flag, logs a Left and lowers the flag again. Sending a
 * task marks it SENT, posts it, then marks it COMPLETED or FAILED.
 */
package com.valralia.dynamic.tasks

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import com.valralia.dynamic.domain.repository.TaskDBRepository
import com.valralia.dynamic.domain.usecase.cache.LoadAllCacheUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.LoadLocalTaskQueueUseCase
import com.valralia.dynamic.models.domain.cache.CacheKeyEnum
import com.valralia.dynamic.models.domain.task.CompletedTaskUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum
import com.valralia.platform.ble.chat.BleClient
import com.valralia.platform.ble.chat.BleServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

class TaskQueueViewModel : ScreenModel, ContainerHost<TaskQueueState, TaskQueueEvent>, KoinComponent {
    /**
     * by inject resolves on first read, but the container reads settings while this object is
     * built, so Koin must be started before then.
     */
    private val settings: Settings by inject()
    private val taskDBRepository: TaskDBRepository by inject()
    internal val loadLocalTaskQueueUseCase: LoadLocalTaskQueueUseCase by inject()
    internal val addTaskUseCase: AddTaskUseCase by inject()
    internal val loadAllCacheUseCase: LoadAllCacheUseCase by inject()

    // The local queue loads when the screen first reads the state.
    override val container = screenModelScope.container<TaskQueueState, TaskQueueEvent>(
        TaskQueueState(
            currentBLE = settings.getStringOrNull(GlobalBLETaskQueueManager.BLE_SETTINGS_TYPE)
                ?.let { stored -> BLEType.entries.find { it.name == stored } }
        )
    ) { reload() }

    val stateFlow: StateFlow<TaskQueueState> get() = container.stateFlow

    private val loading = MutableStateFlow(false)

    /**
     * True while an operation runs.
     */
    val status: StateFlow<Boolean> = loading

    /**
     * Shows the loading indicator while block runs; a Right goes on to onSuccess, a Left is logged.
     */
    internal suspend fun <T> launchOperation(
        block: suspend (CoroutineScope) -> Either<Failure, T>,
        onSuccess: suspend (T) -> Unit
    ) {
        // Raised before the block and lowered in finally, so an exception or cancellation inside
        // the block still clears the indicator.
        loading.value = true
        try {
            // coroutineScope returns only once every child the block starts has finished.
            when (val result = coroutineScope { block(this) }) {
                is Either.Right -> onSuccess(result.value)
                is Either.Left -> println("Operation failed: ${result.value.message}")
            }
        } finally {
            stopLoading()
        }
    }

    internal suspend fun reduceLocal(
        intent: SimpleSyntax<TaskQueueState, TaskQueueEvent>,
        reducer: IntentContext<TaskQueueState>.() -> TaskQueueState
    ) = intent.reduce(reducer)

    internal fun updateStatuses(
        scope: CoroutineScope,
        statuses: List<TaskStatusEnum>
    ): Either<Failure, List<TaskLocalUI>> = Either.Right(taskDBRepository.loadTasks(statuses))

    /**
     * Indexes point into TaskQueueState.statuses, e.g. [0] selects All and [1] selects CREATED.
     */
    fun load(indexes: List<Int?>) = intent { applyStatusSelection(this, indexes) {} }

    private suspend fun SimpleSyntax<TaskQueueState, TaskQueueEvent>.reload() =
        applyStatusSelection(this, state.currentStatus.selected) {}

    fun deleteTask(task: TaskLocalUI) = intent {
        // The delete is written to the file before reload reads it back, so the task drops out of
        // the list.
        taskDBRepository.delete(task.tasksGuid)
        reload()
    }

    fun retry(task: TaskLocalUI) = intent {
        // A Left is only logged; the reload then shows the task as FAILED, since send stored that
        // status.
        launchOperation({ send(it, task) }, onSuccess = {})
        reload()
    }

    // Marks the task sent, sends it, then marks it completed or failed by the answer.
    private suspend fun send(scope: CoroutineScope, task: TaskLocalUI): Either<Failure, CompletedTaskUI> {
        // Marked SENT before the request, so if the request throws the task is left SENT.
        taskDBRepository.sent(task.tasksGuid)
        return retryTask(scope, task).also {
            if (it is Either.Right) taskDBRepository.success(task.tasksGuid)
            else taskDBRepository.failure(task.tasksGuid)
        }
    }

    fun syncData() = syncCache(CacheKeyEnum.DATA)

    fun syncMetaData() = syncCache(CacheKeyEnum.METADATA)

    fun requestISBTSync() = syncCache(CacheKeyEnum.ISBT)

    /**
     * onSuccess does nothing, so besides the loading flag only a logged Left can be seen.
     */
    private fun syncCache(key: CacheKeyEnum) =
        intent { launchOperation({ reloadCacheData(it, listOf(key)) }, onSuccess = {}) }

    /**
     * Sends the queued tasks one by one, the FAILED ones too with needALL; the sync buttons wait.
     */
    fun syncTasks(needALL: Boolean = false) = intent {
        // syncEnabled stays false until every selected task has been tried.
        reduce { state.copy(syncEnabled = false) }
        // Without needALL, takeIf yields null and listOfNotNull drops it, giving [CREATED,
        // RECEIVED]; needALL adds FAILED. SENT tasks are not picked.
        val statuses = listOfNotNull(
            TaskStatusEnum.CREATED, TaskStatusEnum.RECEIVED, TaskStatusEnum.FAILED.takeIf { needALL }
        )
        launchOperation({ scope ->
            taskDBRepository.loadTasks(statuses).forEach { send(scope, it) }
            Either.Right(Unit)
        }, onSuccess = {})
        reduce { state.copy(syncEnabled = true) }
        reload()
    }

    fun settingsVisibility(visible: Boolean) = intent { setSettingsVisibility(visible) }

    /**
     * Stores the role where GlobalBLETaskQueueManager reads it; the manager then starts the
     * server or the scan.
     */
    fun setBLEType(type: BLEType) = intent {
        // Settings persist to the properties file, so the container's initial state finds this
        // role again on the next start.
        settings.putString(GlobalBLETaskQueueManager.BLE_SETTINGS_TYPE, type.name)
        reduce { state.copy(currentBLE = type) }
    }

    /**
     * Koin registers a single BleServer, so each call returns the same instance; getClient works
     * the same way.
     */
    fun getServer(): BleServer = get()

    fun getClient(): BleClient = get()

    fun stopLoading() {
        loading.value = false
    }
}
