/*
 * Webservice start node built on CallableStartS, so it inherits the signature and the input and
 * result mappings. It adds task and case configs, required permissions and a user-defined
 * exception, each stored under its own config key. The keys "task", "case" and "permission" are
 * the same ones RequestStartS uses for these properties.
 */
package ch.veltavan.ivy.process.model.simpl.event.start;

import ch.veltavan.ivy.process.model.element.event.start.WebserviceStart;
import ch.veltavan.ivy.process.model.element.event.start.value.StartAccessPermissions;
import ch.veltavan.ivy.process.model.element.event.start.value.WebserviceProcessException;
import ch.veltavan.ivy.process.model.element.value.CaseConfig;
import ch.veltavan.ivy.process.model.element.value.task.TaskConfig;

/**
 * Webservice start element implementation.
 */
public class WebserviceStartS extends CallableStartS implements WebserviceStart {
  public WebserviceStartS(ProcessNode wrapped) {
    super(wrapped);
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

  @Override
  public StartAccessPermissions getRequiredPermissions() {
    return config().read("permission");
  }

  @Override
  public void setRequiredPermissions(StartAccessPermissions permissions) {
    config().write("permission", permissions);
  }

  @Override
  public WebserviceProcessException getUserDefinedException() {
    return config().read("exception");
  }

  /**
   * Stored under the key "exception" and read back unchanged by getUserDefinedException.
   */
  @Override
  public void setUserDefinedException(WebserviceProcessException ex) {
    config().write("exception", ex);
  }

}
