/*
 * Checks that stop() called right after start() leaves an EventBeanThread startable again.
 */
package ch.veltavan.ivy.process.beans.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.log.Logger;

import org.junit.jupiter.api.Test;

class EventBeanThreadTest
{
  @Test
  void stopRightAfterStartStopsTheThread()
  {
    // Minimal bean info: a logger, no process model version and a fixed descriptor.
    var thread = new EventBeanThread(new EventBeanInfo()
    {
      @Override
      public Logger getRuntimeLog()
      {
        return Logger.getLogger(EventBeanThreadTest.class);
      }

      @Override
      public IProcessModelVersion getProcessModelVersion()
      {
        return null;
      }

      @Override
      public String getBeanDescriptor()
      {
        return "test";
      }
    }, () -> {});
    synchronized (thread)
    {
      // run() cannot begin while the lock is held, so this is the state a stop() right after start() sees
      thread.start();
      // The state is RUNNING as soon as start() returns.
      assertEquals(EventBeanThread.State.RUNNING, thread.getState());
    }
    // The lock is released here, so run() may begin while stop() runs.
    thread.stop();
    assertTrue(thread.isStartable());
  }
}
