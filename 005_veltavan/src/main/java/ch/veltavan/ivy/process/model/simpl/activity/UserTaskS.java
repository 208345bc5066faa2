/*
 * Holds a user task node's task and case settings, target dialog, and parameter and output
 * mappings in its config(), each through a getter and setter over one string key. Exception
 * configs are not stored directly but derived from the task config, so changing the task config
 * also changes what getExceptionConfigs returns.
 */
package ch.veltavan.ivy.process.model.simpl.activity;

import ch.veltavan.ivy.process.model.element.activity.UserTask;
import ch.veltavan.ivy.process.model.element.activity.value.dialog.UserDialogStart;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.ExceptionConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;
import ch.veltavan.ivy.process.model.simpl.NodeS;
import ch.veltavan.ivy.process.model.value.MappingCode;

import java.util.List;
import java.util.Optional;

public class UserTaskS extends NodeS implements UserTask
{
  public UserTaskS(ProcessNode node) {
    super(node);
  }

  @Override
  public TaskConfig getTaskConfig() {
    return config().read("task");
  }

  @Override
  public void setTaskConfig(TaskConfig taskConfig) {
    config().write("task", taskConfig);
  }

  @Override
  public CaseConfig getCaseConfig() {
    return config().read("case");
  }

  @Override
  public void setCaseConfig(CaseConfig newConfig) {
    config().write("case", newConfig);
  }

  /**
   * Wraps the task config in an Optional and maps it to its expiry exception, giving an empty list
   * when either is null and a one-element list otherwise; Stream.toList makes the result
   * unmodifiable.
   */
  @Override
  public List<ExceptionConfig> getExceptionConfigs() {
    return Optional.ofNullable(getTaskConfig())
          .map(TaskConfig::expiryException)
          .stream()
          .toList();
  }

  @Override
  public UserDialogStart getTargetDialog() {
    return config().read("dialog");
  }

  @Override
  public void setTargetDialog(UserDialogStart target) {
    config().write("dialog", target);
  }

  @Override
  public MappingCode getParameters() {
    return config().read("call");
  }

  @Override
  public void setParameters(MappingCode mappingCode) {
    config().write("call", mappingCode);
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
