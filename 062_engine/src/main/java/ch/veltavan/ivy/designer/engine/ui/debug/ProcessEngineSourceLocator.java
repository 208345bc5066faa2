/*
 * Source locator that returns the process belonging to a ProcessEngineStackFrame. The memento
 * holds the launch configuration's Project attribute, or an empty string when it is unset, and is
 * only stored and returned, never used for lookup.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.IStackFrame;

public class ProcessEngineSourceLocator implements IPersistableSourceLocator
{

  private String memento;

  @Override
  public String getMemento() 
  {
    return memento;
  }
  
  @Override
  public void initializeFromMemento(String _memento) 
  {
    memento= _memento;
  }

  @Override
  public void initializeDefaults(ILaunchConfiguration configuration) throws CoreException
  {
    memento = configuration.getAttribute("Project", "");
  }
  
  @Override
  public Object getSourceElement(IStackFrame stackFrame) 
  {
      // Any other kind of stack frame fails here with a ClassCastException.
      ProcessEngineStackFrame frame = (ProcessEngineStackFrame) stackFrame;
      return frame.getProcess();
  }

}
