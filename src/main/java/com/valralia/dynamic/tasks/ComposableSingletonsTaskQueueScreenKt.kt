/*
 * Keeps one shared composable lambda that draws BackIcon, so every caller reuses that instance.
 */
package com.valralia.dynamic.tasks

import androidx.compose.runtime.Composable
import com.valralia.dynamic.ui.components.BackIcon

object ComposableSingletonsTaskQueueScreenKt {
    internal val backIcon: @Composable () -> Unit = {
        BackIcon()
    }
}
