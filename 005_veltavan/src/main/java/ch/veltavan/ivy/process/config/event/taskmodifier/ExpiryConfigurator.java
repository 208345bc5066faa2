/*
 * Supplies the choices for a task's expiry settings. It lists the error start events of the
 * element's root process and the ids of the roles that TaskRoles collects for this element and
 * project.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.event.start.ErrorStartEvent;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.List;

/**
 * Configurator for timeout/expiry of a task.
 */
public class ExpiryConfigurator extends AbstractElementHolder<NodeElement>
{

  private final ProjectModel project;

  public ExpiryConfigurator(NodeElement element, ProjectModel project)
  {
    super(element);
    this.project = project;
  }

  public List<ErrorStartEvent> getErrorStartEvents()
  {
    ch.veltavan.ivy.process.model.Process process = getElement().getRootProcess();
    // The search starts from the root process rather than from the element, so error starts
    // anywhere in that process are offered.
    return process.search().type(ErrorStartEvent.class).findDeep();
  }

  public List<String> getProjectRoles()
  {
    // Only the role ids are kept; the rest of each TaskRole is dropped.
    return TaskRoles.create().element(getElement())
            .project(project).toRoles()
            .stream()
            .map(TaskRoles.TaskRole::id)
            .toList();
  }
}
