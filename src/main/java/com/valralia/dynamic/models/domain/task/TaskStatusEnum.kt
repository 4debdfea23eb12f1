/*
 * The states a local task can be in, stored by name.
 */
package com.valralia.dynamic.models.domain.task

enum class TaskStatusEnum { CREATED, RECEIVED, SENT, COMPLETED, FAILED, SENT_TO_SERVER }
