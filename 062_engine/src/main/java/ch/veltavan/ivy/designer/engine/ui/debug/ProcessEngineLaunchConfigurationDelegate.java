/*
 * Launch delegate whose launch method does nothing, so starting such a configuration creates no
 * debug target or process by itself.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

public class ProcessEngineLaunchConfigurationDelegate implements ILaunchConfigurationDelegate
{
  public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
  {
  }
}
