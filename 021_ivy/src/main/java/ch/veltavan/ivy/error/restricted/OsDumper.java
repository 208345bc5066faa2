/*
 * Writes operating system facts from the platform bean: name, version, architecture and processor
 * count. When the bean is the com.sun extension, it adds physical memory, swap and committed
 * virtual memory sizes, each in bytes.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

public class OsDumper extends AbstractDumper
{

  protected OsDumper()
  {
    super("Operating System");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
    
    if (operatingSystemMXBean != null)
    {
      dumpValue(pw, "Name", operatingSystemMXBean.getName());
      dumpValue(pw, "Version", operatingSystemMXBean.getVersion());
      dumpValue(pw, "Architecture", operatingSystemMXBean.getArch());
      dumpValue(pw, "Processors", operatingSystemMXBean.getAvailableProcessors());
    }
    // instanceof is false for null, so this block needs no separate null check; on JVMs without
    // the extension only the four basic values are printed.
    if (operatingSystemMXBean instanceof com.sun.management.OperatingSystemMXBean)
    {
      var sunOsMXBean = (com.sun.management.OperatingSystemMXBean)operatingSystemMXBean;
      // Values are given as free before total, in the order the label "Free/Total" names them.
      dumpValue(pw, "Physical Memory", "Free/Total", sunOsMXBean.getFreeMemorySize(), sunOsMXBean.getTotalMemorySize());
      dumpValue(pw, "Swap Space", "Free/Total", sunOsMXBean.getFreeSwapSpaceSize(), sunOsMXBean.getTotalSwapSpaceSize());
      dumpValue(pw, "Virtual Memory", "Committed", sunOsMXBean.getCommittedVirtualMemorySize());
    }
  }

}
