/*
 * Looks up content objects in the CMS of the released IvyCommons process model of the system
 * application, for one locale, and returns their text HTML-escaped. init must run before co,
 * either directly or through the two-argument constructor, because co reads the CMS and locale
 * that init stores.
 */
package ch.veltavan.ivy.webserver;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.cm.IContentManagementSystem;
import ch.veltavan.ivy.cm.IContentObjectValue;
import ch.veltavan.ivy.persistence.PersistencyException;

import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;

public class IvyCommonsCmsAccessorBean
{
  private IContentManagementSystem fCms;
  private Locale fLocale;

  public IvyCommonsCmsAccessorBean()
  {
  }
  
  public IvyCommonsCmsAccessorBean(IApplicationConfigurationManager appConfManager, Locale locale) throws PersistencyException
  {
    init(appConfManager, locale);
  }
  
  public void init(IApplicationConfigurationManager appConfManager, Locale locale) throws PersistencyException
  {
    IApplication systemApp = appConfManager.getSystemApplication();
    // Only the released version of IvyCommons is used.
    IProcessModelVersion sysPmv = systemApp.findProcessModel("IvyCommons").getReleasedProcessModelVersion();
    fCms = (IContentManagementSystem) sysPmv.getAdapter(IContentManagementSystem.class);
    fLocale = locale;
  }
  
  public String co(String uri) throws PersistencyException
  {
    IContentObjectValue value = fCms.findContentObjectValue(uri, fLocale);
    if (value != null)
    {
      String content = value.getContentAsString();
      // Escaping lets CMS text be placed in HTML as plain text; for example, "<b>" becomes
      // "&lt;b&gt;".
      return StringEscapeUtils.escapeHtml(content);
    }
    // A missing content object yields an empty string rather than null.
    return "";
  }
}
