/*
 * Task switch gateway node storing task configs, a page template path, a case config and output
 * mapping code in its node config. Only setTaskConfigs transforms its input; every other accessor
 * reads or writes one key directly.
 */
package ch.veltavan.ivy.process.model.simpl.gate;

import ch.veltavan.ivy.process.model.element.gateway.TaskSwitchGateway;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.TemplateUrl;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfigs;
import ch.veltavan.ivy.process.model.element.value.task.TaskIdentifier;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.LinkedHashMap;

/**
 * Task switch gateway implementation.
 */
public class TaskSwitchGatewayS extends NodeS implements TaskSwitchGateway {

  public TaskSwitchGatewayS(ProcessNode node) {
    super(node);
  }

  @Override
  public TaskConfigs getTaskConfigs() {
    return config().read("tasks");
  }

  /**
   * Builds a new TaskConfigs rather than storing newConfig. Each identifier from
   * getAllTaskIdentifiers, taken in order, maps to TaskConfig.copy of its config with that
   * identifier. The LinkedHashMap keeps that order in what is written. newConfig must not be null,
   * as it is dereferenced at once.
   */
  @Override
  public void setTaskConfigs(TaskConfigs newConfig) {
    var tasks = new LinkedHashMap<TaskIdentifier, TaskConfig>();
    newConfig.getAllTaskIdentifiers().stream().forEachOrdered(id -> tasks.put(id, TaskConfig.copy(newConfig.getTaskConfig(id), id)));
    config().write("tasks", new TaskConfigs(tasks));
  }

  @Override
  public void setPageTemplatePath(TemplateUrl pageTemplatePath) {
    config().write("page", pageTemplatePath);
  }

  @Override
  public TemplateUrl getPageTemplatePath() {
    return config().read("page");
  }

  @Override
  public CaseConfig getCaseConfig() {
    return config().read("case");
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig) {
    config().write("case", newConfig);
  }

  @Override
  public MappingCode getOutput() {
    return config().read("output");
  }

  @Override
  public void setOutput(MappingCode output) {
    config().write("output", output);
  }
}
