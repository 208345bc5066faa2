/*
 * Builds the workflow context for the security context that is current at call time, by fetching
 * it through a provider and handing it to the workflow manager.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.workflow.IWorkflowContext;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/**
 * Internal provider to support injection of the workflow context
 */
@Singleton
public class WorkflowContextProvider implements Provider<IWorkflowContext> {

  /**
   * Held as a provider, so this singleton reads the current security context on each get().
   */
  @Inject
  private Provider<ISecurityContext> securityContextProvider;

  @Inject
  private IWorkflowManager workflowManager;

  @Override
  public IWorkflowContext get() {
    ISecurityContext securityContext = securityContextProvider.get();
    return workflowManager.getWorkflowContext(securityContext);
  }

}
