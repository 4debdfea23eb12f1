/*
 * Checks the automatic sync of GlobalTaskQueueManager, timed by setSyncTime in seconds, through
 * the task statuses in the shared store. One test expects the loop to stop after a refused send;
 * the other expects switching it off and on during a wait to leave a single loop.
 */
package com.valralia.dynamic.tasks

import com.valralia.TestApp
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.COMPLETED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.CREATED
import com.valralia.dynamic.models.domain.task.TaskStatusEnum.FAILED
import com.valralia.task
import org.junit.Assert.assertEquals
import org.junit.Test

class GlobalTaskQueueManagerTest {
    /**
     * Polls every 50 ms for up to 5 s, then asserts, so a timeout reports the last status seen.
     */
    private fun waitForStatus(guid: String, status: String) {
        val deadline = System.currentTimeMillis() + 5000
        while (TestApp.status(guid) != status && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(status, TestApp.status(guid))
    }

    @Test
    fun autoSyncStopsAfterAFailure() {
        TestApp.reset(task("c1", CREATED), task("c2", CREATED))
        TestApp.refused {
            GlobalTaskQueueManager.setSyncTime("1")
            waitForStatus("c1", FAILED.name)
        }
        // 2.5 s covers two more 1 s periods, so a loop still running would have sent c2.
        Thread.sleep(2500)
        assertEquals(CREATED.name, TestApp.status("c2"))
        GlobalTaskQueueManager.setSyncTime("")
    }

    @Test
    fun autoSyncSwitchedOffAndOnWhileWaitingKeepsOneLoop() {
        TestApp.reset()
        GlobalTaskQueueManager.setSyncTime("3")
        // At 1.5 s, midway through the first 3 s wait, sync is switched off and straight back on.
        Thread.sleep(1500)
        GlobalTaskQueueManager.setSyncTime("0")
        GlobalTaskQueueManager.setSyncTime("3")
        // The loop looks at 3 s and 6 s; a second one, started now, would look at 4.5 s.
        Thread.sleep(2250)
        // Added at 3.75 s, after the loop's look at 3 s found an empty queue.
        TestApp.reset(task("c1", CREATED))
        Thread.sleep(1500)
        // At 5.25 s, past the 4.5 s a second loop would have looked, c1 is still unsent.
        assertEquals(CREATED.name, TestApp.status("c1"))
        // At 6 s the loop sends it, then ends, as the reset switched auto sync off.
        waitForStatus("c1", COMPLETED.name)
        // Gives the loop time to end before the next test starts.
        Thread.sleep(500)
    }
}
