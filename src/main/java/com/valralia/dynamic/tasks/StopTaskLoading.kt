/*
 * A suspending wrapper that forwards to the view model's stopLoading call.
 */
package com.valralia.dynamic.tasks

private suspend fun stopTaskLoading(viewModel: TaskQueueViewModel) {
        viewModel.stopLoading()
    }
