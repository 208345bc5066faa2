/*
 * Looks up resources in a project's content management. The resource name becomes an absolute CMS
 * path, the matching content object is found, and its value is resolved for the locale taken from
 * the request's locale prefix. Both entry points share getCov and return null when either the
 * object or a value for that locale is missing.
 */
package ch.veltavan.ivy.dialog.execution.jsf.controller.resource.loader;

import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.ContentObjectValue;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.util.ContentManagementNavigationUtil;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.myfaces.shared.resource.ResourceMeta;

public class CmsResourceLoader implements ILibraryResourceLoader
{
  private final ContentManagementSystem cms;

  public CmsResourceLoader(ContentManagementSystem cms)
  {
    this.cms = cms;
  }

  @Override
  public URL getResourceURL(ResourceMeta resourceMeta)
  {
    ContentObjectValue cov = getCov(resourceMeta);
    if(cov == null)
    {
      return null;
    }
    try
    {
      return ContentManagementNavigationUtil.toResource(cov).uri().toURL();
    }
    catch(MalformedURLException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private ContentObjectValue getCov(ResourceMeta resourceMeta)
  {
    // toCmsPath adds a leading slash, so 'images/logo.png' becomes '/images/logo.png', while
    // '/images/logo.png' is kept as it is.
    String cmsPath = toCmsPath(resourceMeta.getResourceName());

    ContentManagement cm = ContentManagement.of(cms);
    ContentObject co = cm.findObject(cmsPath).orElse(null);
    if (co == null)
    {
      return null;
    }
    Locale locale = getRequestLocale(resourceMeta);
    // A null locale is passed on when the request carries no locale prefix or one that cannot be
    // parsed.
    return cm.findValue(co).resolve(locale).orElse(null);
  }

  private Locale getRequestLocale(ResourceMeta resourceMeta)
  {
    String localePrefix = resourceMeta.getLocalePrefix();
    // An empty or null prefix skips parsing entirely.
    if(StringUtils.isNotEmpty(localePrefix))
    {
      return toLocale(localePrefix);
    }
    return null;
  }

  private Locale toLocale(String localePrefix)
  {
    try
    {
      // For example, 'de_CH' gives Locale de_CH, while a malformed prefix throws and ends up as
      // null.
      return LocaleUtils.toLocale(localePrefix);
    }
    catch(Exception ex)
    {
      // silently ignore
    }
    return null;
  }

  public static String toCmsPath(String resourcePath)
  {
    return Strings.CS.prependIfMissing(resourcePath, "/");
  }

  @Override
  public InputStream getResourceInputStream(ResourceMeta resourceMeta)
  {
    ContentObjectValue cov = getCov(resourceMeta);
    if(cov == null)
    {
      return null;
    }
    return ContentManagementNavigationUtil.toResource(cov).read().inputStream();
  }
}
