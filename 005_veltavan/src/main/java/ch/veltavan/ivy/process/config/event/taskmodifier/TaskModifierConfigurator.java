/*
 * Holds the task configuration of a task-creating process element together with the script models
 * used to edit and validate it. Reads and writes of the configuration go through a TaskAccess
 * built from the element's getter and setter, so changes end up on the element. There are two
 * script models: the plain one, and a post-construct one that also offers a "task" input variable.
 * The helpers for expiry, roles and notification templates are newly built on each call from the
 * same project and element.
 */
package ch.veltavan.ivy.process.config.event.taskmodifier;

import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel;
import ch.veltavan.ivy.datawrapper.scripting.IvyScriptInscriptionModel.Builder;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.config.event.start.protect.ProjectRolesConfigurator;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.scripting.vars.IvyMemberVariableFactory;
import ch.veltavan.util.io.resource.Resource;

import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * Configurator for the task configuration of {@link SingleTaskCreator}
 */
public class TaskModifierConfigurator extends AbstractElementHolder<NodeElement>
{

  /**
   * Public so that validators in this package can read it directly.
   */
  public final IvyScriptInscriptionModel scriptModel;
  /**
   * Same builder as scriptModel, but with an extra "task" input variable.
   */
  public final IvyScriptInscriptionModel postConstructModel;
  private final TaskAccess task;
  private final ProjectModel project;

  public TaskModifierConfigurator(ProjectModel project, NodeElement element,
          IvyScriptInscriptionModel scriptModel, TaskAccess taskConfig,
          IvyScriptInscriptionModel postConstructModel)
  {
    super(element);
    this.project = project;
    this.scriptModel = scriptModel;
    this.task = taskConfig;
    this.postConstructModel = postConstructModel;
  }

  /**
   * TaskAccess is built inline here because createTaskAccess only accepts a SingleTaskCreator.
   */
  public static TaskModifierConfigurator createIntermediateTaskCreator(AbstractProxyElementConfigurator<? extends IntermediateTaskCreator> parent,
          Builder scriptBuilder)
  {
    // Arguments are evaluated left to right, so scriptModel is built before
    // createPostConstructModel calls additionalInputVariableSupplier on the same builder.
    return new TaskModifierConfigurator(parent.project, parent.processElement, scriptBuilder.toModel(),
            new TaskAccess(parent.processElement::getTaskConfig, parent.processElement::setTaskConfig),
            createPostConstructModel(scriptBuilder, parent.getIvyScriptClassRepository()));
  }

  public static TaskModifierConfigurator createSingleTaskCreator(AbstractProxyElementConfigurator<? extends SingleTaskCreator> parent,
          Builder scriptBuilder)
  {
    return new TaskModifierConfigurator(parent.project,
            parent.processElement, scriptBuilder.toModel(), createTaskAccess(parent.processElement),
            createPostConstructModel(scriptBuilder, parent.getIvyScriptClassRepository()));
  }

  private static IvyScriptInscriptionModel createPostConstructModel(Builder scriptBuilder,
          IIvyScriptClassRepository classRepo)
  {
    // The supplier is lazy: the "task" variable is only resolved when the model asks for its
    // inputs.
    return scriptBuilder
            .additionalInputVariableSupplier(() -> getTaskVariable(classRepo))
            .toModel();
  }

  private static Variable getTaskVariable(IIvyScriptClassRepository classRepo)
  {
    // Resolves the "task" member through the class repository to give scripts a typed variable.
    return new IvyMemberVariableFactory(classRepo).getMember("task");
  }

  private static TaskAccess createTaskAccess(SingleTaskCreator taskSwitch)
  {
    return new TaskAccess(taskSwitch::getTaskConfig, taskSwitch::setTaskConfig);
  }

  public TaskConfig getTask()
  {
    // Goes through the element's getter on every call, so it reflects any earlier modifyTask.
    return task.get();
  }

  public void modifyTask(UnaryOperator<TaskConfig> change)
  {
    // Delegates to the TaskAccess built from the element's getter and setter.
    task.modify(change);
  }

  public ExpiryConfigurator getExpiry()
  {
    // A new ExpiryConfigurator on every call, bound to this element and project.
    return new ExpiryConfigurator(getElement(), project);
  }

  public List<String> getProjectRoles()
  {
    // Project roles come from ProjectRolesConfigurator here, whereas ExpiryConfigurator collects
    // them through TaskRoles.
    return new ProjectRolesConfigurator(project).getProjectRoles();
  }

  public List<Resource> getRoleResources(String roleName)
  {
    return new ProjectRolesConfigurator(project).resources(roleName);
  }

  public Set<String> getAvailableNotificationTemplates()
  {
    // Reads the notification config of the current task on every call, so a changed template is
    // picked up.
    var configurator = new NotificationTemplateConfigurator(project, getTask().notification());
    return configurator.getAvailableTemplates();
  }

  public List<String> getNotificationTemplates()
  {
    var configurator = new NotificationTemplateConfigurator(project, getTask().notification());
    return configurator.getTemplates();
  }

  /**
   * Implemented by elements that can expose their task settings through a
   * TaskModifierConfigurator.
   */
  public static interface ConfigurableTaskModifier
  {

    TaskModifierConfigurator toTaskModifierConfigurator();

  }

}
