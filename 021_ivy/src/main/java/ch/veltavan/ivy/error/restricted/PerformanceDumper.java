/*
 * Writes runtime and load figures: JVM start time and uptime, system load average, and process CPU
 * load where the com.sun bean is available. It also gives thread counts and the blocked and waited
 * time and count of every live thread. Each bean is null-checked before use.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;

public class PerformanceDumper extends AbstractDumper
{

  protected PerformanceDumper()
  {
    super("Performance");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
    if (runtimeMXBean != null)
    {
      // getStartTime is milliseconds since the epoch, wrapped in a Date for a readable timestamp;
      // Uptime is printed as raw milliseconds.
      dumpValue(pw, "Start Time", new Date(runtimeMXBean.getStartTime()));
      dumpValue(pw, "Uptime", runtimeMXBean.getUptime());
    }
    
    OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
    if (operatingSystemMXBean != null)
    {
      // The JDK returns a negative value when the platform cannot give a load average, and that
      // value is printed unchanged.
      dumpValue(pw, "System Load Avarage", operatingSystemMXBean.getSystemLoadAverage());
    }
    if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean)
    {
      var sunOsMXBean = (com.sun.management.OperatingSystemMXBean)operatingSystemMXBean;
      // getProcessCpuLoad is a fraction from 0.0 to 1.0, or negative if not available.
      dumpValue(pw, "Process Load Avarage", sunOsMXBean.getProcessCpuLoad());          
    }
    
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    if (threadMXBean != null)
    {
      dumpValue(pw, "Threads", "Deamon Count/Current Count/Peak/Total Started",
                threadMXBean.getDaemonThreadCount(),threadMXBean.getThreadCount(),
                threadMXBean.getPeakThreadCount(), threadMXBean.getTotalStartedThreadCount());          
      // Passing false, false leaves out monitor and synchronizer data, which this section does not
      // print. Blocked and waited times are -1 unless thread contention monitoring is turned on,
      // while the counts are always filled in.
      for (ThreadInfo thread : threadMXBean.dumpAllThreads(false, false))
      {
        dumpTitle(pw, thread.getThreadName());
        dumpValue(pw, "Blocked", "Time/Count", thread.getBlockedTime(), thread.getBlockedCount());
        dumpValue(pw, "Waited", "Time/Count", thread.getWaitedTime(), thread.getWaitedCount());
      }
    }
    
    
  }

}
