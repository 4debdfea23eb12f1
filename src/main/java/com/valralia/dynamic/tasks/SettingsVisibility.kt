package com.valralia.dynamic.tasks

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Updates settings visibility.
 */
internal suspend fun SimpleSyntax<TaskQueueState, TaskQueueEvent>.setSettingsVisibility(
    visible: Boolean
) {
    // Only showSettings changes; copy keeps every other state field.
    reduce { state.copy(showSettings = visible) }
}
