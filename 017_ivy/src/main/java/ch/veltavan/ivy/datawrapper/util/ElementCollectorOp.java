/*
 * Gathers process elements into a list of process and element pairs, building on
 * ProcessObjectCollectorOp with the ZClass given at construction.
 */
package ch.veltavan.ivy.datawrapper.util;

import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.ProcessObjectCollectorOp;
import ch.veltavan.util.Pair;

import java.util.List;

@SuppressWarnings("javadoc")
public class ElementCollectorOp extends ProcessObjectCollectorOp<Pair<IProcess, ZObject>>
{
  public ElementCollectorOp(ZClass zClass)
  {
    super(zClass);
  }

  @Override
  protected void collect(List<Pair<IProcess, ZObject>> list, ZObject zObj, IProcess process)
  {
    // The pair keeps the owning process next to each element, so callers know where each element
    // was found.
    list.add(new Pair<>(process, zObj));
  }
}
