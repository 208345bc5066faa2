/*
 * Declares the LE 11.1 conversion step at version 11100, and its convert leaves the project
 * unchanged.
 */
package ch.veltavan.ivy.project.conversion.v11100;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;

public class LE111Conversion implements ProjectConversion
{

  @Override
  public String name()
  {
    return "Axon Ivy LE 11.1";
  }

  public int version()
  {
    return 11100;
  }

  @Override
  public void convert(ProjectConversionContext context)
  {
    // nothing to convert for this version
  }

}
