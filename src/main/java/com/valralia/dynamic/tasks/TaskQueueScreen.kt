/*
 * Draws a task-queue screen with Bluetooth LE sync controls, using state from TaskQueueViewModel.
 * Content() reads the view model's stateFlow and status flows, and each new emission recomposes
 * the parts that read it. User actions only call view-model methods. They open settings, pick the
 * BLE role, filter by status, delete or retry a task, and start syncs. The chosen role decides
 * whether a server or client container is drawn. While the client is connected, a sync request is
 * sent and a pairing button appears. Each task becomes a card of labelled fields, with action
 * buttons that depend on its status.
 */
package com.valralia.dynamic.tasks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen

import com.valralia.core.architecture.PageContainer
import com.valralia.designsystem.buttons.AppButton
import com.valralia.designsystem.buttons.AppIconButton
import com.valralia.designsystem.buttons.AppOutlineButton
import com.valralia.designsystem.drop_down.AppDropDownMultiselectMenu
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.domain.task.TaskLocalUI
import com.valralia.dynamic.models.enums.BorderStyle
import com.valralia.dynamic.models.enums.LayoutType
import com.valralia.dynamic.ui.components.AppToolbar
import com.valralia.dynamic.ui.container.CardUIContainer
import com.valralia.dynamic.ui.container.LayoutTypeUIContainer
import com.valralia.features.sync.ble.BLEClientContainer
import com.valralia.features.sync.ble.BLEServerContainer
import com.valralia.platform.date.toDateTimeUI

import androidx.compose.foundation.lazy.items

/**
 * A Voyager Screen, so Content() is the entry point the navigator composes. TaskStatusItem and
 * toList are helpers that Content() calls for each task.
 */
class TaskQueueScreen : Screen {
    @Composable
    override fun Content() {
        // rememberScreenModel keeps one TaskQueueViewModel for the life of this screen, so
        // recompositions reuse it instead of building a new one.
        val viewModel: TaskQueueViewModel = rememberScreenModel { TaskQueueViewModel() }
        // The by-delegate makes every read of state subscribe this composable to stateFlow, so any
        // emitted copy recomposes the list, the settings dialog and the bottom bar.
        val state by viewModel.stateFlow.collectAsState()
        // The loading flag is collected inline from viewModel.status, separately from the main
        // state, so it can change without a new state emission.
        PageContainer(
            isLoading = viewModel.status.collectAsState().value,
            appBar = {
                AppToolbar(
                    title = "Scan",
                    navigationIcon = {},
                    customActionContent = {
                        AppIconButton(Icons.Default.Settings) {
                            // This only sets the showSettings flag. The dialog itself is drawn
                            // further down, once state.showSettings becomes true.
                            viewModel.settingsVisibility(true)
                        }
                    }
                )
            },
            content = {
                LazyColumn(
                    modifier = Modifier.padding(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // This first list item holds the container for the current BLE role. When
                    // currentBLE equals neither SERVER nor CLIENT, the column stays empty.
                    item(){
                        Column(
                            modifier = Modifier.fillMaxWidth()
                                .background(MaterialTheme.colorScheme.background)
                        ) {
                            if (state.currentBLE == BLEType.SERVER) {
                                // getServer() is called again inside the content lambda rather
                                // than captured once.
                                BLEServerContainer(viewModel.getServer()) {
                                    if (viewModel.getServer().isConnected().collectAsState().value) {
                                    }
                                }
                            }

                            if (state.currentBLE == BLEType.CLIENT) {
                                BLEClientContainer(
                                    viewModel.getClient()
                                ) {
                                    // Collecting isConnected here recomposes only this lambda when
                                    // the client's connection state flips.
                                    if (viewModel.getClient().isConnected().collectAsState().value) {
                                        // LaunchedEffect(Unit) runs once each time this branch
                                        // enters composition. A disconnect removes the branch, and
                                        // a reconnect adds it back, so requestISBTSync fires once
                                        // per connection rather than on every recomposition.
                                        LaunchedEffect(Unit) {
                                            viewModel.requestISBTSync()
                                        }
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // weight(1f) lets the single button fill the Row's
                                            // width.
                                            AppButton(
                                                modifier = Modifier.weight(1f),
                                                label = "Pair Device") {
                                                // Pairing is delegated to the client object's own
                                                // navigation to BLE settings.
                                                viewModel.getClient().navToBLESettings()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The status line gives the client priority. If client and server both report
                    // connected, only "Client Connected" is shown. If neither is connected, this
                    // item renders nothing.
                    item() {
                        val clientConnected = viewModel.getClient()
                            .isConnected().collectAsState().value
                        val serverConnected = viewModel.getServer()
                            .isConnected().collectAsState().value
                        if (clientConnected) {
                            AppText("Client Connected", color = Color.Green)
                        } else if (serverConnected) {
                            // connectedCount is collected only inside the server branch, so it is
                            // subscribed to only while that text is on screen.
                            val count = viewModel.getServer()
                                .connectedCount.collectAsState().value
                            AppText("Server Works", color = Color.Green)
                            AppText("Client connected count - $count")
                        }
                    }

                    item() {
                        // The dropdown is fully driven by state. It lists state.statuses, marks
                        // state.currentStatus as selected, and passes each changed selection to
                        // viewModel.load.
                        AppDropDownMultiselectMenu(
                            modifier = Modifier,
                            items = state.statuses,
                            selectedItems = state.currentStatus,
                            title = "Status",
                            onItemChange = {
                                viewModel.load(it)
                            }
                        )
                    }

                    // No key is given, so rows are identified by position. Deleting a task shifts
                    // the later rows into the earlier slots.
                    items(state.tasks) { task ->
                        TaskStatusItem(task,
                            onClickDelete = {
                                viewModel.deleteTask(task)
                            },
                            onClickRetry = {
                                viewModel.retry(task)
                            }
                        )
                    }
                }
                if(state.showSettings){
                    // The settings dialog sits in the same content slot after the list, so it
                    // draws over it. Each role choice calls setBLEType, and dismissing clears
                    // showSettings.
                    TaskQueueSettings(
                        current = state.currentBLE,
                        onDismiss = {
                            viewModel.settingsVisibility(false)
                        },
                        server = {
                            viewModel.setBLEType(BLEType.SERVER)
                        },
                        client = {
                            viewModel.setBLEType(BLEType.CLIENT)
                        }
                    )
                }
                       },
            bottomBar = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start

                ) {
                    // Sync Data and Sync Metadata have no enabled flag, so they can be pressed at
                    // any time. The two task-sync buttons below are gated by state.syncEnabled.
                    AppButton(
                        label = "Sync Data",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        onClick = {
                            viewModel.syncData()
                        }
                    )

                    AppButton(
                        label = "Sync Metadata",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        onClick = {
                            viewModel.syncMetaData()
                        }
                    )


                    AppButton(
                        label = "Sync Tasks",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        onClick = {
                            viewModel.syncTasks()
                        },
                        enabled = state.syncEnabled
                    )

                    // Uses the same syncTasks call as the button above, but passes needALL = true.
                    AppButton(
                        label = "Sync ALL",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        onClick = {
                            viewModel.syncTasks(needALL = true)
                        },
                        enabled = state.syncEnabled
                    )
                }
            }
        )
    }

    /**
     * Renders one task as a bordered card: all of its fields, followed by buttons chosen by its
     * status. The caller supplies onClickDelete and onClickRetry, which are already bound to this
     * task.
     */
    @Composable
    fun TaskStatusItem(
        task: TaskLocalUI,
        onClickDelete: () -> Unit,
        onClickRetry: () -> Unit
    ) {
        // The single task is wrapped in a one-element list because LayoutTypeUIContainer takes a
        // list of items. The item passed to itemContent is that same task.
        LayoutTypeUIContainer(
            LayoutType.POSITION_3_VERTICAL,
            items = listOf(task),
            itemContent = { item ->
                CardUIContainer(
                    Modifier.padding(bottom = 5.dp),
                    borderStyle = BorderStyle.BORDER_2D.id,
                    onClick = {
                        println()
                    },
                    containerColor = MaterialTheme.colorScheme.surfaceContainerHighest

                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each row pairs a bold key with its value. With weights 0.5 and 1, the
                        // key gets one third of the row width and the value two thirds.
                        toList(item).forEach { row ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                AppText(
                                    row.key + ": ",
                                    modifier = Modifier.weight(0.5f),
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleSmall,
                                )
                                AppText(
                                    row.value,
                                    modifier = Modifier.weight(1f),
                                    style = MaterialTheme.typography.titleSmall,
                                )
                            }
                        }

                        // The status check is an exact, case-sensitive string match. CREATED shows
                        // only Delete, and FAILED shows Retry and then Delete. Any other status,
                        // such as "created" or "SENT", shows no buttons.
                        if (item.taskStatus == "CREATED") {
                            AppOutlineButton(
                                label = "Delete",
                                onClick = { onClickDelete() },
                                modifier = Modifier.fillMaxWidth()
                            )
                        } else if (item.taskStatus == "FAILED") {
                            AppOutlineButton(
                                label = "Retry",
                                onClick = { onClickRetry() },
                                modifier = Modifier.fillMaxWidth()
                            )
                            AppOutlineButton(
                                label = "Delete",
                                onClick = { onClickDelete() },
                                modifier = Modifier.fillMaxWidth()
                            )
                        }


                    }
                }
            }
        )
    }

    /**
     * Builds the card's ten rows in a fixed order. Four date fields go through toDateTimeUI, and a
     * null result becomes an empty string, so an unset date still shows its label with a blank
     * value. The label strings are displayed exactly as written here.
     */
    private fun toList(task: TaskLocalUI): List<KeyValueUI> {
        return listOf(
            KeyValueUI("Guid", task.tasksGuid),
            KeyValueUI("Status", task.taskStatus),
            KeyValueUI("User", task.usersGuid),
            KeyValueUI("Tenants", task.tenantsGuid),
            KeyValueUI("Created", task.taskCreateDateTime.toDateTimeUI() ?: ""),
            KeyValueUI("Sent", task.taskSentDateTime.toDateTimeUI() ?: ""),
            KeyValueUI("Completed", task.taskCompleteDateTime.toDateTimeUI() ?: ""),
            KeyValueUI("Recieve", task.taskReceiveDateTime.toDateTimeUI() ?: ""),
            KeyValueUI("Name", task.name),
            KeyValueUI("taskTypeGuid", task.taskTypeGuid),
        )
    }
}
