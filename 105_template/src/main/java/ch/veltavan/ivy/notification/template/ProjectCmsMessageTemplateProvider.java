/*
 * Finds message templates in a project's own content management and keeps one
 * CmsMessageTemplateProvider per project model. At construction it registers for application
 * configuration changes. Each change removes and stops every cached provider, so providers are
 * rebuilt on the next request and their content listeners are released.
 */
package ch.veltavan.ivy.notification.template;

import ch.veltavan.ivy.application.ApplicationConfigurationEvent;
import ch.veltavan.ivy.application.IApplicationConfigurationListener;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.notification.message.MessageTemplate;
import ch.veltavan.ivy.notification.message.MessageTemplateProvider;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the templates based on the given project.
 */
public class ProjectCmsMessageTemplateProvider implements MessageTemplateProvider, IApplicationConfigurationListener
{
  /**
   * A project without a content management system gets no entry, because computeIfAbsent does not
   * store null, and is retried on every lookup.
   */
  private final Map<ProjectModel, CmsMessageTemplateProvider> projects = new ConcurrentHashMap<>();

  public ProjectCmsMessageTemplateProvider()
  {
    IApplicationConfigurationManager.instance().addApplicationConfigurationListener(this);
  }

  @Override
  public int priority()
  {
    return 1;
  }

  @Override
  public MessageTemplate templateFor(TemplateKey key, ProjectModel project)
  {
    // Without a project there is no project content to search.
    if (project == null)
    {
      return null;
    }
    CmsMessageTemplateProvider cmsProvider = projects.computeIfAbsent(project, this::createCmsProvider);
    if (cmsProvider == null)
    {
      return null;
    }
    return cmsProvider.templateFor(key);
  }

  private CmsMessageTemplateProvider createCmsProvider(ProjectModel project)
  {
    ContentManagementSystem cms = ContentManagement.cms(project);
    if (cms == null)
    {
      return null;
    }
    ContentManagement cm = ContentManagement.of(cms);
    // Templates of this project are evaluated with the script engine of the project's data class
    // manager.
    IIvyScriptEngine scriptEngine = IProjectDataClassManager.of(IProcessModelVersion.of(project).project()).getIvyScriptEngine();
    return new CmsMessageTemplateProvider(cm, cms, scriptEngine);
  }

  @Override
  public void applicationConfigurationChanged(ApplicationConfigurationEvent event)
  {
    // Removes entries one at a time and stops only a provider this call actually removed, so each
    // provider is unregistered once even when removals overlap.
    projects.keySet().forEach(project -> {
      CmsMessageTemplateProvider provider = projects.remove(project);
      if (provider != null)
      {
        provider.stop();
      }
    });
  }
}
