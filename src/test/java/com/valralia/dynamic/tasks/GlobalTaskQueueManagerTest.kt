package com.valralia.dynamic.tasks

import com.valralia.TestApp
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.CREATED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.FAILED
import com.valralia.task
import org.junit.Assert.assertEquals
import org.junit.Test

class GlobalTaskQueueManagerTest {
    @Test
    fun autoSyncStopsAfterAFailure() {
        TestApp.reset(task("c1", CREATED), task("c2", CREATED))
        TestApp.refused {
            GlobalTaskQueueManager.setSyncTime("1")
            val deadline = System.currentTimeMillis() + 5000
            while (TestApp.status("c1") != FAILED.name && System.currentTimeMillis() < deadline) Thread.sleep(50)
        }
        assertEquals(FAILED.name, TestApp.status("c1"))
        Thread.sleep(2500)
        assertEquals(CREATED.name, TestApp.status("c2"))
        GlobalTaskQueueManager.setSyncTime("")
    }
}
