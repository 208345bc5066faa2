package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessObjectCollectorOp;
import ch.veltavan.ivy.process.ProcessTreeWalker;

import java.util.List;

public class ZObjectCollector {

  public static final List<ZObject> collect(IProcess process, ZClass zClass) {
    CollectorByClassOp op = new CollectorByClassOp(zClass);
    return ProcessTreeWalker.collect(process, op);
  }

  private static class CollectorByClassOp extends ProcessObjectCollectorOp<ZObject> {
    public CollectorByClassOp(ZClass zClass) {
      super(zClass);
    }

    /**
     * Adds every object it is handed without further checks; zClass is passed only to the
     * superclass.
     */
    @Override
    protected void collect(List<ZObject> list, ZObject zObj, IProcess process) {
      list.add(zObj);
    }
  }
}
