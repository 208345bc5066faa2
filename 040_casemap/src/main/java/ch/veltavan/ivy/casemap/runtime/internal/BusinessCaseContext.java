/*
 * Runs a callable with the first task of a business case as the current application, process model
 * version and task. The three contexts are pushed in that order and popped in reverse in finally
 * blocks, so they are restored even when the callable throws. Any exception from the callable is
 * wrapped in an IvyRuntimeException.
 */
package ch.veltavan.ivy.casemap.runtime.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.workflow.ITask;
import ch.veltavan.ivy.workflow.IWorkflowManager;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;
import ch.veltavan.util.IvyRuntimeException;

import jakarta.inject.Inject;

import java.util.concurrent.Callable;

/**
 * Executes code in the application, process model version and task context
 * of the first task of a business case.
 */
class BusinessCaseContext {

  @Inject
  private IWorkflowManager workflowManager;

  @Inject
  private IApplicationConfigurationManager appConfigManager;

  private final ITask task;

  public BusinessCaseContext(IBusinessCase businessCase) {
    // The first task is read once, here; the application, process model version and task context
    // are all taken from it.
    task = businessCase.getFirstTask();
    // The @Inject fields are filled by this call rather than by constructor injection, so both
    // managers are set only once construction has finished.
    DiCore.getGlobalInjector().injectMembers(this);
  }

  <T> T execute(Callable<T> executable) {
    IApplication application = task.getApplication();
    appConfigManager.pushCurrentApplication(application);
    try {
      return executeInPmvContext(executable);
    } catch (Exception ex) {
      throw new IvyRuntimeException(ex);
    }
    finally {
      appConfigManager.popCurrentApplication();
    }
  }

  private <T> T executeInPmvContext(Callable<T> executable) throws Exception {
    IProcessModelVersion pmv = task.getProcessModelVersion();
    appConfigManager.pushCurrentProcessModelVersion(pmv);
    try {
      return executeInTaskContext(executable);
    } finally {
      appConfigManager.popCurentProcessModelVersion();
    }
  }

  private <T> T executeInTaskContext(Callable<T> executable) throws Exception {
    workflowManager.pushCurrentTask(task);
    try {
      return executable.call();
    } finally {
      workflowManager.popCurrentTask();
    }
  }

}
