/*
 * Gathers the ZObjects of one ZClass in a process by handing ProcessTreeWalker an operation that
 * adds every object offered to it. The filtered variants first collect by class, then remove
 * non-matching entries from that list, matching either by name or by the text of one aspect.
 */
package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessObjectCollectorOp;
import ch.veltavan.ivy.process.ProcessTreeWalker;
import ch.veltavan.ivy.process.acl.zports.ZTextPortReader;

import java.util.List;
import java.util.function.Predicate;

public class ZObjectCollector {

  public static final List<ZObject> collect(IProcess process, ZClass zClass) {
    CollectorByClassOp op = new CollectorByClassOp(zClass);
    return ProcessTreeWalker.collect(process, op);
  }

  /**
   * The objects of the given class whose name equals the given name.
   */
  public static final List<ZObject> collect(IProcess process, ZClass zClass, String name) {
    return collect(process, zClass, zObj -> name.equals(zObj.getName()));
  }

  /**
   * The objects of the given class whose text of the given aspect equals the given value.
   */
  public static final List<ZObject> collect(IProcess process, ZClass zClass, String aspect, String value) {
    // Calling equals on value means an object with no text for the aspect (null from getAspect)
    // does not match and raises no error.
    return collect(process, zClass, zObj -> value.equals(new ZTextPortReader(zObj.getField()).getAspect(aspect, null)));
  }

  private static List<ZObject> collect(IProcess process, ZClass zClass, Predicate<ZObject> filter) {
    List<ZObject> zObjects = collect(process, zClass);
    // Keeps only the objects the filter accepts, editing the collected list in place.
    zObjects.removeIf(filter.negate());
    return zObjects;
  }

  /**
   * Passes zClass to ProcessObjectCollectorOp; its collect override adds each object it receives,
   * with no further check.
   */
  private static class CollectorByClassOp extends ProcessObjectCollectorOp<ZObject> {
    public CollectorByClassOp(ZClass zClass) {
      super(zClass);
    }

    @Override
    protected void collect(List<ZObject> list, ZObject zObj, IProcess process) {
      list.add(zObj);
    }
  }
}
