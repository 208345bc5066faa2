/*
 * Wraps the current security session as a workflow session each time one is requested.
 */
package ch.veltavan.ivy.workflow.internal.di;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.workflow.IWorkflowSession;

import com.google.inject.Provider;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

/**
 * Internal provider to support injection of the workflow session
 */
@Singleton
public class WorkflowSessionProvider implements Provider<IWorkflowSession> {

  /**
   * Held as a provider, so each get() sees the session current at that moment.
   */
  @Inject
  private Provider<ISession> sessionProvider;

  @Override
  public IWorkflowSession get() {
    ISession session = sessionProvider.get();
    return IWorkflowSession.of(session);
  }
}
