/*
 * Full-build walk that records each web service process it meets, descending from the project root
 * into resources under "processes" and into web service processes.
 */
package ch.veltavan.ivy.designer.process.webservice.builder;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;

public class IvyWebServiceProcessBuildVisitor extends BaseIvyWebServiceProcessVisitor implements IResourceVisitor
{

  @Override
  public boolean visit(IResource resource)
  {
    if (isWebServiceProcess(resource))
    {
      addResourceToBuild(resource);
      return true;
    }
    return isProcessFolder(resource);
  }

}
