/*
 * Immutable value holder for one requested resource: its resource name, its library name, and
 * optionally a last change date and a locale. The shorter constructors chain to the four-argument
 * one and pass null for each value left out, so callers must expect null from the date and locale
 * getters. The constants build library names by prefixing "ivy-", for example "ivy-cms".
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import java.util.Date;
import java.util.Locale;

public class IvyResourceMeta
{
  public final static String IVY_PREFIX = "ivy-";
  public final static String IVY_CMS = IVY_PREFIX + "cms";
  public final static String IVY_WEB_CONTENT = IVY_PREFIX + "webcontent";
  public final static String IVY_BRANDING = IVY_PREFIX + "branding";
  public final static String IVY_DIALOG = IVY_PREFIX + "dialog"; //$NON-NLS-1$

  private final String resourceName;
  private final String libraryName;
  private final Date lastChangeDate;
  private final Locale locale;

  IvyResourceMeta(String resourceName, String libraryName)
  {
    this(resourceName, libraryName, null);
  }

  IvyResourceMeta(String resourceName, String libraryName, Date lastChangeDate)
  {
    this(resourceName, libraryName, lastChangeDate, null);
  }
  
  IvyResourceMeta(String resourceName, String libraryName, Date lastChangeDate, Locale locale)
  {
    this.resourceName = resourceName;
    this.libraryName = libraryName;
    this.lastChangeDate = lastChangeDate;
    this.locale = locale;
  }

  /**
   * @return the resourceName
   */
  String getResourceName()
  {
    return resourceName;
  }

  /**
   * @return the libraryName
   */
  String getLibraryName()
  {
    return libraryName;
  }

  /**
   * @return the lastChangeDate
   */
  Date getLastChangeDate()
  {
    return lastChangeDate;
  }

  /**
   * @return the locale
   */
  public Locale getLocale()
  {
    return locale;
  }
  
  @Override
  public String toString()
  {
    // Joins library and resource name with a colon, so library "ivy-cms" and resource "logo.png"
    // give "ivy-cms:logo.png"; a null part prints as "null".
    return libraryName+":"+resourceName;
  }
}
