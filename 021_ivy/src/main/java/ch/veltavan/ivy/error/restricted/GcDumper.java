/*
 * Lists each garbage collector reported by the JVM's management beans, with its total collection
 * time and count and the memory pools it manages.
 */
package ch.veltavan.ivy.error.restricted;

import java.io.PrintWriter;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * The GC dumper.
 * 
 */
public class GcDumper extends AbstractDumper
{

  /**
   * The constructor.
   */
  protected GcDumper()
  {
    super( "Garbage Collector" );
  }

  @Override
  public void dump(PrintWriter pw)
  {
     List<GarbageCollectorMXBean> mxBeans = ManagementFactory.getGarbageCollectorMXBeans();
     for (GarbageCollectorMXBean gc : mxBeans)
     {
       dumpTitle(pw, "GC '"+gc.getName()+"'");
       dumpValue(pw, "Collection Time", gc.getCollectionTime());
       dumpValue(pw, "Collection Count", gc.getCollectionCount());
       // The cast passes the pool names as the values array, so they print joined by " / ". The
       // null explanation leaves out the parenthesised note.
       dumpValue(pw, "Memory Pools", null, (Object[])gc.getMemoryPoolNames());
     }
  }

}
