/*
 * Holds a resource name, its library name and an optional process model version, and classifies
 * the library by its lower-cased name. All checks are case-insensitive, while the getters and
 * toString keep the original spelling.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.ivy.application.IProcessModelVersion;

import org.apache.commons.lang3.StringUtils;

public class IvyResourcePath
{
  public static final String IVY_CMS = "ivy-cms";
  public static final String IVY_WEB_CONTENT = "ivy-webcontent";
  public static final String IVY_DIALOG = "ivy-dialog";

  private final String resourceName;
  private final String libraryName;
  private final IProcessModelVersion pmv;
  private String normalizedLibraryName;
  
  IvyResourcePath(String resourceName,String libraryName)
  {
    this(resourceName, libraryName, null);
  }

  IvyResourcePath(String resourceName,String libraryName, IProcessModelVersion pmv)
  {
    this.resourceName = resourceName;
    this.libraryName = libraryName;
    this.pmv = pmv;
    if (libraryName!=null)
    {
      // Lower-casing lets "IVY-CMS" match IVY_CMS; a null library stays null, so
      // isLibraryUndefined is true and every other check is false.
      this.normalizedLibraryName = libraryName.toLowerCase();
    }
  }
  
  String getResourceName()
  {
    return resourceName;
  }
  
  String getLibraryName()
  {
    return libraryName;
  }
  
  IProcessModelVersion getPmv()
  {
    return pmv;
  }
  
  boolean isLibraryUndefined()
  {
    return StringUtils.isEmpty(normalizedLibraryName);
  }
  
  boolean isIvyResource()
  {
    // True for any name with the "ivy-" prefix, so "ivy-component" and unknown names such as
    // "ivy-other" count as well.
    return StringUtils.startsWith(normalizedLibraryName, "ivy-");
  }
  
  boolean isIvyComponent()
  {
    return "ivy-component".equals(normalizedLibraryName);
  }
  
  boolean isLibraryIvyLocal()
  {
    return IVY_DIALOG.equals(normalizedLibraryName);
  }
  
  boolean isLibraryIvyWebContent()
  {
    return IVY_WEB_CONTENT.equals(normalizedLibraryName);
  }
  
  boolean isLibraryIvyCms()
  {
    return IVY_CMS.equals(normalizedLibraryName);
  }
  
  @Override
  public String toString()
  {
    // Uses the original spelling, e.g. "Ivy-Cms:logo.png", and prints "null" for a missing
    // library.
    return libraryName+":"+resourceName;
  }
}
