/*
 * Rewrites the script and macro expressions held in the task configuration of a task-creating
 * process element, handing each field to the shared ScriptRefactorVisitor. refactor picks the
 * element kind, and refactorElement reads either its single config or its config collection. Each
 * config then passes through refactorConfig, where every field step hands its result to the next.
 * Expressions are resolved against the configurator's scriptModel, except the task script, which
 * uses postConstructModel.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.event.taskmodifier.TaskModifierConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.SingleTaskCreator;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.task.Responsible;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;

import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

class TaskRefactorer extends CommonRefactorer<TaskModifierConfigurator> {
  TaskRefactorer(TaskModifierConfigurator.ConfigurableTaskModifier configurable, ScriptRefactorVisitor visitor) {
    // The configurable is converted once into a configurator, whose element, scriptModel and
    // postConstructModel are read by every step below.
    super(configurable.toTaskModifierConfigurator(), visitor);
  }

  @Override
  void refactor() {
    // The three checks are independent rather than else-if, so an element that is an instance of
    // more than one of these types is refactored once for each.
    var taskModifier = configurator.getElement();
    if (taskModifier instanceof SingleTaskCreator) {
      refactorSingle((SingleTaskCreator) taskModifier);
    }
    if (taskModifier instanceof IntermediateTaskCreator) {
      refactorIntermediate((IntermediateTaskCreator) taskModifier);
    }
    if (taskModifier instanceof TaskSwitchGateway) {
      refactorGateway((TaskSwitchGateway) taskModifier);
    }
  }

  private void refactorSingle(SingleTaskCreator taskCreator) {
    visitor.refactorElement(taskCreator,
        SingleTaskCreator::getTaskConfig, SingleTaskCreator::setTaskConfig, this::refactorConfig);
  }

  private void refactorIntermediate(IntermediateTaskCreator taskCreator) {
    visitor.refactorElement(taskCreator,
        IntermediateTaskCreator::getTaskConfig, IntermediateTaskCreator::setTaskConfig, this::refactorConfig);
  }

  private void refactorGateway(TaskSwitchGateway taskCreator) {
    visitor.refactorElement(taskCreator,
        TaskSwitchGateway::getTaskConfigs, TaskSwitchGateway::setTaskConfigs, this::refactorConfigs);
  }

  private TaskConfigs refactorConfigs(TaskConfigs taskConfigs) {
    // Each config is refactored and then keyed by its identifier. Collectors.toMap throws
    // IllegalStateException if two refactored configs share an identifier, and it promises no
    // particular map order.
    var configs = StreamSupport.stream(taskConfigs.spliterator(), false)
      .map(this::refactorConfig)
      .collect(Collectors.toMap(TaskConfig::identifier, Function.identity()));
    return new TaskConfigs(configs);
  }

  private TaskConfig refactorConfig(TaskConfig taskConfig) {
    // Steps run in this fixed order, each taking the config returned by the previous one, so a
    // step's change is lost if its return value is not reassigned.
    taskConfig = refactorName(taskConfig);
    taskConfig = refactorDescription(taskConfig);
    taskConfig = refactorBusinessCalendarName(taskConfig);
    taskConfig = refactorResponsibles(taskConfig);
    taskConfig = refactorExpiryResponsibles(taskConfig);
    taskConfig = refactorDelay(taskConfig);
    taskConfig = refactorExpiryDelay(taskConfig);
    taskConfig = refactorPriority(taskConfig);
    taskConfig = refactorExpiryPriority(taskConfig);
    taskConfig = refactorScript(taskConfig);
    return refactorCustomFields(taskConfig);
  }

  private TaskConfig refactorName(TaskConfig taskConfig) {
    // The casts give the method references an explicit target type, so the getter and setter forms
    // of the overloaded name method bind as MacroGetter and MacroSetter.
    return visitor.refactorMacro(taskConfig,
        (ScriptRefactorVisitor.MacroGetter<TaskConfig>) TaskConfig::name,
        (ScriptRefactorVisitor.MacroSetter<TaskConfig>) TaskConfig::name, configurator.scriptModel);
  }

  private TaskConfig refactorDescription(TaskConfig taskConfig) {
    return visitor.refactorMacro(taskConfig,
        (ScriptRefactorVisitor.MacroGetter<TaskConfig>) TaskConfig::description,
        (ScriptRefactorVisitor.MacroSetter<TaskConfig>) TaskConfig::description, configurator.scriptModel);
  }

  private TaskConfig refactorBusinessCalendarName(TaskConfig taskConfig) {
    // Unlike name and description, the calendar name is rewritten as a script rather than a macro.
    return visitor.refactorScript(taskConfig,
        (ScriptRefactorVisitor.ScriptGetter<TaskConfig>) TaskConfig::businessCalendarName,
        (ScriptRefactorVisitor.ScriptSetter<TaskConfig>) TaskConfig::businessCalendarName, configurator.scriptModel);
  }
  
  private TaskConfig refactorResponsibles(TaskConfig taskConfig) {
    return visitor.refactorValue(taskConfig, TaskConfig::responsible, TaskConfig::responsible, this::refactorResponsible);
  }

  private TaskConfig refactorExpiryResponsibles(TaskConfig taskConfig) {
    return visitor.refactorValue(taskConfig,
        TaskConfig::expiryResponsible, TaskConfig::setExpiryResponsible, this::refactorResponsible);
  }

  private Responsible refactorResponsible(Responsible responsible) {
    // Only ROLE_FROM_ATTRIBUTE and USER_FROM_ATTRIBUTE responsibles carry a script to rewrite.
    // DELETE_TASK, ROLES and any other type are returned as given, and the same rule serves both
    // the responsible and the expiry responsible.
    switch (responsible.type()) {
      case ROLE_FROM_ATTRIBUTE, USER_FROM_ATTRIBUTE:
        return visitor.refactorScript(responsible,
            (ScriptRefactorVisitor.StringGetter<Responsible>) Responsible::script,
            (ScriptRefactorVisitor.StringSetter<Responsible>) Responsible::setScript, configurator.scriptModel);
      case DELETE_TASK, ROLES:
      default:
        return responsible;
    }
  }

  private TaskConfig refactorDelay(TaskConfig taskConfig) {
    return visitor.refactorScript(taskConfig,
        (ScriptRefactorVisitor.ScriptGetter<TaskConfig>) TaskConfig::delay,
        (ScriptRefactorVisitor.ScriptSetter<TaskConfig>) TaskConfig::delay, configurator.scriptModel);
  }

  private TaskConfig refactorExpiryDelay(TaskConfig taskConfig) {
    return visitor.refactorScript(taskConfig,
        TaskConfig::expiryDelay, TaskConfig::setExpiryDelay, configurator.scriptModel);
  }

  private TaskConfig refactorPriority(TaskConfig taskConfig) {
    return visitor.refactorScript(taskConfig,
        (ScriptRefactorVisitor.ScriptGetter<TaskConfig>) TaskConfig::priority,
        (ScriptRefactorVisitor.ScriptSetter<TaskConfig>) TaskConfig::priority, configurator.scriptModel);
  }

  private TaskConfig refactorExpiryPriority(TaskConfig taskConfig) {
    return visitor.refactorScript(taskConfig,
        TaskConfig::expiryPriority, TaskConfig::setExpiryPriority, configurator.scriptModel);
  }

  private TaskConfig refactorScript(TaskConfig taskConfig) {
    // The task script is resolved against postConstructModel instead of scriptModel, unlike every
    // other field of the config.
    return visitor.refactorScript(taskConfig,
        (ScriptRefactorVisitor.StringGetter<TaskConfig>) TaskConfig::script,
        (ScriptRefactorVisitor.StringSetter<TaskConfig>) TaskConfig::script, configurator.postConstructModel);
  }

  private TaskConfig refactorCustomFields(TaskConfig taskConfig) {
    // refactorCustomFields receives the whole custom-field collection through one getter and
    // setter pair, so single fields are not visited here.
    return visitor.refactorCustomFields(taskConfig, TaskConfig::customFields, TaskConfig::customFields, configurator.scriptModel);
  }
}
