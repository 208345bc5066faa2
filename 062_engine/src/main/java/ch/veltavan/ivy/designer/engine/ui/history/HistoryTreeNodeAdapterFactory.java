/*
 * Adapts a history tree node to the process data variable it holds, through a static registry.
 * register and unregister must be called in pairs around the time the adapter is needed.
 */
package ch.veltavan.ivy.designer.engine.ui.history;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;
import ch.veltavan.util.adapter.AdapterRegistry;

public class HistoryTreeNodeAdapterFactory
{
  private static final AdapterRegistry registry = new AdapterRegistry();

  public static void register()
  {
    registry.fromType(ProcessDataVariableTreeNode.class)
            .toType(IProcessDataVariable.class)
            .adaptWith(ProcessDataVariableTreeNode::getProcessDataVariable);
  }

  public static void unregister()
  {
    registry.unregister();
  }
}
