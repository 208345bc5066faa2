/*
 * Makes a process model version and its application the current ones on the application
 * configuration manager while code runs in this context, and removes them again afterwards.
 */
package ch.veltavan.ivy.bpm.engine.internal.lifecycle;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.util.context.AbstractExecutionContext;

public class PmvExecutionContext extends AbstractExecutionContext
{
  private final IProcessModelVersion pmv;
  private final IApplication application;
  private final IApplicationConfigurationManager appConfigMngr;

  public PmvExecutionContext(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
    // The application is read once at construction, so later pushes use this same object.
    this.application = pmv.getApplication();
    this.appConfigMngr = IApplicationConfigurationManager.instance();
  }

  protected void pushContext()
  {
    appConfigMngr.pushCurrentApplication(application);
    appConfigMngr.pushCurrentProcessModelVersion(pmv);
  }

  protected void popContext()
  {
    // The pops undo the pushes in reverse order, version first and then application, so nested
    // contexts unwind correctly.
    appConfigMngr.popCurentProcessModelVersion();
    appConfigMngr.popCurrentApplication();
  }
}
