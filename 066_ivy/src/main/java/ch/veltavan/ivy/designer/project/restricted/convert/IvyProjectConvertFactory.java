/*
 * Creates one IvyProjectConverter per project and supplies the label shown for it in the converter
 * check list.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.ivy.project.IIvyProject;

public class IvyProjectConvertFactory
{

  public IvyProjectConverter createProjectConverter(IIvyProject project)
  {
    return IvyProjectConverter.getProjectConverter(project);
  }

  public String name()
  {
    return "Convert project to latest version";
  }

}
