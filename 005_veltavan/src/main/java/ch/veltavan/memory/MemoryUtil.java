package ch.veltavan.memory;

import ch.veltavan.io.TemporaryDirectory;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Path;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Utilities for determining system or JVM memory.
 */
@SuppressWarnings("restriction")
public class MemoryUtil {
  
  /**
   * Triggers a GC run and creates a class histogram line by line. For every class it yields the amount of
   * instances that where available on the heap on inspection.
   * <p>
   * <em>Be aware of the performance overhead while inspecting classloaders that have been already unloaded!</em>
   * </p>
   * 
   * @return iterator containing the histogram dump result.
   */
  public static HistoDumpResult createClassHistogram() {
    String classHistogramm = getClassHistogram();
    return new HistoDumpResult(classHistogramm);
  }

  /**
   * Triggers a GC run and counts the number of class instances on the heap.
   * 
   * @param classToCount class to count instances for
   * @return the number of instances of the given class
   */
  public static int countInstances(Class<?> classToCount) {
    var map = createClassHistogram();
    // Class.getName() uses the same form as the histogram, e.g. "[Ljava.lang.String;" for String
    // arrays.
    return map.countInstancesOfClass(classToCount.getName());
  }

  public static class HistoDumpResult {

    private final HistoDumpIterator histoDumpIterator;

    private HistoDumpResult(String histoDump) {
      this.histoDumpIterator = new HistoDumpIterator(histoDump);

    }

    public int countInstancesOfClass(String className) {
      // One iterator is shared by all calls, so it is rewound to make every lookup start at the
      // first line.
      histoDumpIterator.reset();
      while (histoDumpIterator.hasNext()) {
        var line = histoDumpIterator.next();
        // The first matching line wins; a class missing from the histogram counts as 0.
        if (line.getClassName().equals(className)) {
          return line.getInstances();
        }
      }
      return 0;
    }

  }

  private static String getClassHistogram() {
    try {
      // The gcClassHistogram diagnostic command takes a single String[] parameter. The one-element
      // array holds a null argument, which passes no options.
      return (String)ManagementFactory.getPlatformMBeanServer().invoke(
              new ObjectName("com.sun.management:type=DiagnosticCommand"),
              "gcClassHistogram", new Object[1], new String[] {"[Ljava.lang.String;"});
    } catch (MalformedObjectNameException | InstanceNotFoundException | ReflectionException | MBeanException ex) {
      throw new IllegalStateException("Could not geneate class histogram", ex);
    }
  }

  /**
   * Writes a heap dump file into a temporary used folder.
   * 
   * @return the created dump file
   * @throws IOException if the dump or temporary folder could not be created
   */
  public static Path writeHeapDump() throws IOException {
    Path tmpDir = TemporaryDirectory.create().prefix("heapdump").cleanAndDeleteOnExit().toPath();
    // nanoTime keeps the file names of several dumps in the same folder distinct.
    Path dumpFile = tmpDir.resolve("HeapDump_" + System.nanoTime() + ".hprof");
    var mxBean = ManagementFactory.newPlatformMXBeanProxy(ManagementFactory.getPlatformMBeanServer(),
            "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
    // true restricts the dump to live objects.
    mxBean.dumpHeap(dumpFile.toAbsolutePath().toString(), true);
    return dumpFile;
  }
}
