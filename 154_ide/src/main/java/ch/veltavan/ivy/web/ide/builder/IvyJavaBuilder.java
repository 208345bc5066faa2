/*
 * Static helper that builds the project belonging to a given process model version; it cannot be
 * instantiated.
 */
package ch.veltavan.ivy.web.ide.builder;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.IIvyProject;

public class IvyJavaBuilder
{
  private IvyJavaBuilder()
  {   
  }

  public static void build(IProcessModelVersion pmv)
  {
    IIvyProject.of(pmv).build();
  }
}
