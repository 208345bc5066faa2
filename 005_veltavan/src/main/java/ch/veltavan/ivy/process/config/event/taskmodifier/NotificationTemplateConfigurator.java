/*
 * Collects the notification template names a task can choose from. "Default" comes first, then the
 * child names under a fixed CMS folder of the project, then the same folder in each required
 * project. getTemplates also adds the currently configured template if it is missing, and returns
 * the names sorted.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.cm.ContentManagementSystem;
import ch.veltavan.ivy.cm.ContentObject;
import ch.veltavan.ivy.cm.exec.ContentManagement;
import ch.veltavan.ivy.process.model.element.value.task.NotificationConfig;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class NotificationTemplateConfigurator
{

  private final ProjectModel projectModel;
  private final NotificationConfig config;

  public NotificationTemplateConfigurator(ProjectModel projectModel, NotificationConfig config)
  {
    this.projectModel = projectModel;
    this.config = config;
  }

  public Set<String> getAvailableTemplates()
  {
    // The LinkedHashSet drops names found in several projects and keeps first-seen order, so
    // "Default" stays first here.
    LinkedHashSet<String> templates = new LinkedHashSet<>();
    templates.add("Default");
    Project project = Project.of(projectModel);
    addTemplatesFromCms(project, templates);
    for (var required : project.allRequiredProjects().toList())
    {
      addTemplatesFromCms(required, templates);
    }
    return templates;
  }

  private void addTemplatesFromCms(Project project, LinkedHashSet<String> templates)
  {
    ContentManagementSystem cms = ContentManagement.cms(project);
    var coTemplates = cms.get("/Notification/new-task/Templates");
    // A project without that CMS folder contributes nothing instead of failing.
    List<ContentObject> children = coTemplates.map(ContentObject::children).orElseGet(List::of);
    children.stream()
            .map(ContentObject::name)
            .forEach(templates::add);
  }

  public List<String> getTemplates()
  {
    var templates = getAvailableTemplates();
    var template = config.template();
    // Keeps a configured template selectable even when no project provides it any more, for
    // example a configured "Legacy" missing from the CMS.
    if (!templates.contains(template))
    {
      templates.add(template);
    }
    var temps = new ArrayList<>(templates);
    // Natural String order, so the result no longer starts with "Default" unless that name also
    // sorts first.
    Collections.sort(temps);
    return temps;
  }

}
