package com.valralia.dynamic.tasks

/**
 * The screen's side effects; it posts none yet.
 */
sealed interface TaskQueueEvent
