/*
 * Writes a thread dump for the JVM. With the thread bean it lists deadlocked thread ids, then for
 * each thread its state, id and stack, marking the frames where monitors were locked. It also
 * shows the lock the thread waits on at the top frame and its held ownable synchronizers. Without
 * the bean it falls back to Thread.getAllStackTraces with bare stacks. getJvmStackTraces runs the
 * same dump into a String.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.util.Arrays;

public class ThreadStackTraceDumper extends AbstractDumper
{

  public ThreadStackTraceDumper()
  {
    super("Thread Dump");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    var threadMXBean = ManagementFactory.getThreadMXBean();

    if (threadMXBean == null)
    {
      // Fallback output has no lock or state data, only each thread's toString and its frames.
      for (var entry : Thread.getAllStackTraces().entrySet())
      {
        pw.println(entry.getKey());
        for (var stackTraceElement : entry.getValue())
        {
          pw.print("  ");
          pw.println(stackTraceElement);
        }
        pw.println();
      }
      return;
    }

    // Both find methods return null when no thread is deadlocked, and Arrays.toString then prints
    // "null" for that side.
    dumpValue(pw, "Deadlocked Threads", "Lock/Monitor", Arrays.toString(threadMXBean.findDeadlockedThreads()),
            Arrays.toString(threadMXBean.findMonitorDeadlockedThreads()));
    // true, true asks for locked monitors and synchronizers, which the frame loop and the
    // synchronizer list below both need.
    for (ThreadInfo threadInfo : threadMXBean.dumpAllThreads(true, true))
    {
      dumpTitle(pw, threadInfo.getThreadName());
      dumpValue(pw, "State", threadInfo.getThreadState());
      dumpValue(pw, "Id", threadInfo.getThreadId());

      MonitorInfo[] lockedMonitors = threadInfo.getLockedMonitors();
      LockInfo[] lockedSynchronizers = threadInfo.getLockedSynchronizers();

      // Counts frames from the top at 0, the same scale as MonitorInfo.getLockedStackDepth, so a
      // monitor is printed under the frame that took it.
      int stackDepth = 0;
      for (StackTraceElement stackTraceElement : threadInfo.getStackTrace())
      {
        pw.print("  ");
        pw.println(stackTraceElement);

        for (MonitorInfo monitorInfo : lockedMonitors)
        {
          if (monitorInfo.getLockedStackDepth() == stackDepth)
          {
            pw.print("  - locked ");
            pw.print(Integer.toHexString(monitorInfo.getIdentityHashCode()));
            pw.print(" a ");
            pw.println(monitorInfo.getClassName());
            // Only the first monitor found for a frame is printed, even if several monitors share
            // that depth.
            break;
          }
        }
        
        // The lock the thread is waiting on belongs to the top frame, so it is shown only at depth
        // 0.
        if (stackDepth == 0 && threadInfo.getLockInfo() != null)
        {
          pw.print("  - waiting on ");
          pw.print(Integer.toHexString(threadInfo.getLockInfo().getIdentityHashCode()));
          pw.print(" a ");
          pw.println(threadInfo.getLockInfo().getClassName());
        }

        stackDepth++;
      }

      pw.println();
      pw.println("Locked ownable synchronizers: ");
      if (lockedSynchronizers.length > 0)
      {
        for (LockInfo li : lockedSynchronizers)
        {
          pw.print("  ");
          pw.print(Integer.toHexString(li.getIdentityHashCode()));
          pw.print(" a ");
          pw.println(li.getClassName());
        }
      }
      else
      {
        pw.println("  -none");
      }
    }
  }

  /**
   * Dump current JVM threads stack traces to a String
   * 
   * @return STacktraces
   */
  public static String getJvmStackTraces()
  {
    var stringWriter = new StringWriter();
    // try-with-resources closes the PrintWriter; the StringWriter still returns the text written
    // up to then.
    try (PrintWriter printWriter = new PrintWriter(stringWriter))
    {
      var dumper = new ThreadStackTraceDumper();
      dumper.dump(printWriter);
      return stringWriter.toString();
    }
  }
}
