/*
 * Exposes a shared singleton that resolves the content management system of a process model
 * version through the content management manager.
 */
package ch.veltavan.ivy.server.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagement;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;

@Deprecated
public class LegacyContentManagementImpl implements IContentManagement
{
  public static final IContentManagement INSTANCE = new LegacyContentManagementImpl();

  @Override
  public IContentManagementSystem findCms(IProcessModelVersion pmv)
  {
    // The cast throws ClassCastException if the manager returns another type.
    return (IContentManagementSystem)ContentManagementManager.instance().cms(pmv);
  }

}
