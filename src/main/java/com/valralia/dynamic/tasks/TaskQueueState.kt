/*
 * The task queue screen's state: the status filter's choices and selection, the tasks shown, the
 * chosen BLE role, and the settings and sync switches.
 */
package com.valralia.dynamic.tasks

import com.valralia.designsystem.drop_down.DropDownItem
import com.valralia.designsystem.drop_down.DropDownSelection
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.domain.task.TaskStatusEnum

/**
 * Starts with All selected, no tasks loaded, no BLE role, settings hidden and sync enabled.
 */
data class TaskQueueState(
    // Entry 0 is the whole local queue, the others are the TaskStatusEnum names.
    val statuses: List<DropDownItem> =
        (listOf("All") + TaskStatusEnum.entries.map { it.name }).map(::DropDownItem),
    val currentStatus: DropDownSelection = DropDownSelection(listOf(0)),
    val tasks: List<TaskLocalUI> = emptyList(),
    val currentBLE: BLEType? = null,
    val showSettings: Boolean = false,
    val syncEnabled: Boolean = true,
)
