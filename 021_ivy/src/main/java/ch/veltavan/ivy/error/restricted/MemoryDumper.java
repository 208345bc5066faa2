/*
 * Writes JVM memory figures from the platform management beans. It prints heap and non-heap totals
 * first, then one titled block per memory pool with current, peak and after-collection usage and
 * any supported thresholds. If the memory bean is absent, nothing at all is printed, including the
 * pool blocks.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

public class MemoryDumper extends AbstractDumper
{

  public MemoryDumper()
  {
    super("Memory");
  }

  @Override
  public void dump(PrintWriter pw)
  {
    MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
    
    // Returning here skips the pool section too, even though the pools come from a separate bean.
    if (memoryMXBean == null)
    {
      return;
    }
    
    MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
    if (heapMemoryUsage != null)
    {
      // The four figures are in bytes; getInit and getMax give -1 when the JVM leaves that value
      // undefined.
      dumpValue(pw, "Heap Size", "Init/Used/Commited/Max", 
                heapMemoryUsage.getInit(), heapMemoryUsage.getUsed(), heapMemoryUsage.getCommitted(), heapMemoryUsage.getMax());
    }
    
    MemoryUsage nonHeapMemoryUsage = memoryMXBean.getNonHeapMemoryUsage();
    if (nonHeapMemoryUsage != null)
    {
      dumpValue(pw, "Non Heap Size", "Init/Used/Commited/Max", 
                nonHeapMemoryUsage.getInit(), nonHeapMemoryUsage.getUsed(), nonHeapMemoryUsage.getCommitted(), nonHeapMemoryUsage.getMax());
    }
    
    // Every pool gets a title even when all of its usage getters return null and no values follow
    // it.
    List<MemoryPoolMXBean> memoryManagerMXBeans = ManagementFactory.getMemoryPoolMXBeans();
    for (var memoryPool : memoryManagerMXBeans)
    {
      dumpTitle(pw, "Memory Pool '"+memoryPool.getName()+"'");
      var usage = memoryPool.getUsage();
      if (usage != null)
      {
        dumpValue(pw, "Usage", "Init/Usage/Committed/Max", usage.getInit(), usage.getUsed(), usage.getCommitted(), usage.getMax());
      }
      usage = memoryPool.getPeakUsage();
      if (usage != null)
      {
        dumpValue(pw, "Peak", "Init/Usage/Committed/Max", usage.getInit(), usage.getUsed(), usage.getCommitted(), usage.getMax());
      }
      // getCollectionUsage gives null for pools that the JVM does not report after a collection,
      // so the null check skips that line for them.
      usage = memoryPool.getCollectionUsage();
      if (usage != null)
      {
        dumpValue(pw, "After Last GC", "Init/Usage/Committed/Max", usage.getInit(), usage.getUsed(), usage.getCommitted(), usage.getMax());
      }
      
      // The threshold getters throw UnsupportedOperationException on pools that do not support
      // thresholds, so each pair is read only after its support check.
      if (memoryPool.isCollectionUsageThresholdSupported())
      {
        dumpValue(pw, "Collection Usage Threshold", "Threadshold/Count", memoryPool.getCollectionUsageThreshold(), memoryPool.getCollectionUsageThresholdCount());
      }
      if (memoryPool.isUsageThresholdSupported())
      {
        dumpValue(pw, "Usage Threshold", "Threadshold/Count", memoryPool.getUsageThreshold(), memoryPool.getUsageThresholdCount());
      }
    }
  }

}
