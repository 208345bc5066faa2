/*
 * Lets debugger variables be adapted to process data variables through a static adapter registry
 * shared by all callers. Only a DebugModelVariable yields a value. Call register before adaptation
 * is needed, and unregister on shutdown.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.designer.engine.ui.debug.processdata.IProcessDataVariable;
import ch.veltavan.util.adapter.AdapterRegistry;

import org.eclipse.debug.core.model.IVariable;

public class VariableAdapterFactory
{
  private static final AdapterRegistry registry = new AdapterRegistry();

  public static void register()
  {
    registry.fromType(IVariable.class)
            .toType(IProcessDataVariable.class)
            .adaptWith(VariableAdapterFactory::adapt);
  }

  public static void unregister()
  {
    registry.unregister();
  }

  /**
   * Returns null for any other IVariable, so that variable gets no process data variable.
   */
  private static IProcessDataVariable adapt(IVariable variable)
  {
    if (variable instanceof DebugModelVariable)
    {
      return ((DebugModelVariable)variable).getProcessDataVariable();
    }
    return null;
  }
}
