/*
 * Wraps a JSF resource and appends cache-busting query parameters to its request path. The
 * parameter string is built once, in the constructor, from one of three inputs: a last-change
 * date, resource meta that may add a locale, or a product version revision. getRequestPath then
 * attaches it with '?' or '&', depending on whether the wrapped path already has a query.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource;

import ch.veltavan.util.Version;

import java.util.Date;
import java.util.Locale;

import javax.faces.application.Resource;
import javax.faces.application.ResourceWrapper;

public class IvyResource extends ResourceWrapper
{
  /**
   * Baseline subtracted from every change time, and also used as is when the date is null. For
   * example, a change at 1458119113000 ms gives "xv=1000", while a null date gives
   * "xv=1458119112000".
   */
  public static final long DEFAULT_RESOURCE_VERSION_TIMESTAMP_MS = 1458119112000L;

  public static final String VERSION_NAME = "xv=";
  private static final String LOCALE_NAME = "loc=";

  private final Resource wrapped;
  private final String additionalRequestPathParams;

  public IvyResource(Resource resource, Date lastChangeDate)
  {
    this(resource, toVersionParam(lastChangeDate));
  }

  public IvyResource(Resource resource, IvyResourceMeta resourceMeta)
  {
    this(resource, toAdditionalRequestPathParams(resourceMeta));
  }

  public IvyResource(Resource resource, Version version)
  {
    this(resource, VERSION_NAME + version.toRevision());
  }

  private IvyResource(Resource resource, String additionalRequestPathParams)
  {
    this.wrapped = resource;
    this.additionalRequestPathParams = additionalRequestPathParams;
  }

  @Override
  public Resource getWrapped()
  {
    return wrapped;
  }

  @Override
  public String getRequestPath()
  {
    String path = super.getRequestPath();
    // With no extra parameters, the wrapped path is returned unchanged.
    if (additionalRequestPathParams == null)
    {
      return path;
    }
    else
    {
      // Picks the separator, so "a.css" becomes "a.css?xv=5" and "a.css?ln=x" becomes
      // "a.css?ln=x&xv=5".
      if (path.contains("?"))
      {
        return path + "&" + additionalRequestPathParams;
      }
      else
      {
        return path + "?" + additionalRequestPathParams;
      }
    }
  }

  private static String toAdditionalRequestPathParams(IvyResourceMeta resourceMeta)
  {
    String versionParam = toVersionParam(resourceMeta.getLastChangeDate());
    Locale locale = resourceMeta.getLocale();
    // Locale.ROOT and null add no locale part; for example, a German-Swiss locale gives
    // "loc=de_CH&xv=1000", with the locale part before the version.
    if (locale != null && (locale != Locale.ROOT))
    {
      return LOCALE_NAME + locale + "&" + versionParam;
    }
    else
    {
      return versionParam;
    }
  }

  private static String toVersionParam(Date lastChangeDate)
  {
    return VERSION_NAME + calculateLastChangeTimestamp(lastChangeDate);
  }

  private static long calculateLastChangeTimestamp(Date lastChangeDate)
  {
    if (lastChangeDate == null)
    {
      return DEFAULT_RESOURCE_VERSION_TIMESTAMP_MS;
    }
    try
    {
      return lastChangeDate.getTime() - DEFAULT_RESOURCE_VERSION_TIMESTAMP_MS;
    }
    catch (Exception ex)
    {
      return DEFAULT_RESOURCE_VERSION_TIMESTAMP_MS;
    }
  }

}
