/*
 * Serves templates from the system content management regardless of the project. One shared
 * CmsMessageTemplateProvider uses a standalone script engine rather than one taken from a project.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.cm.exec.ContentManagementManager;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.IIvyScriptManager;

/**
 * Loads templates from the Engine CMS.
 */
public class SystemCmsMessageTemplateProvider implements MessageTemplateProvider
{
  private final CmsMessageTemplateProvider cmsProvider;

  public SystemCmsMessageTemplateProvider()
  {
    cmsProvider = new CmsMessageTemplateProvider(
            ContentManagement.system(),
            ContentManagementManager.instance().system(),
            IIvyScriptManager.instance().createStandaloneScriptEngine());
  }

  @Override
  public MessageTemplate templateFor(TemplateKey key, ProjectModel project)
  {
    // The project is ignored, so every project gets the same system template for a given key.
    return cmsProvider.templateFor(key);
  }
}
