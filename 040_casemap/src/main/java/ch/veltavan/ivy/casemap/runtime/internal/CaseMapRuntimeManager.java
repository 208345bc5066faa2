/*
 * A singleton lifecycle manager that starts after the workflow and process managers. On start it
 * starts the repository manager, then the healing job, then subscribes both event handlers to the
 * event bus. On stop it undoes these steps in exact reverse order.
 */
package ch.veltavan.ivy.casemap.runtime.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.casemap.runtime.internal.handler.CaseMapEventHandler;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapRepositoryManager;
import ch.veltavan.ivy.casemap.runtime.restricted.ICaseMapRuntimeManager;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapEventHealer;
import ch.veltavan.ivy.casemap.runtime.service.internal.WorkflowEventHandler;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IWorkflowManager;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

@Singleton
@StartAfter(value = { IWorkflowManager.class, IProcessManager.class })
public class CaseMapRuntimeManager extends AbstractManager implements ICaseMapRuntimeManager {

  @Inject
  private ICaseMapRepositoryManager repositoryManager;

  @Inject
  private IEventBus eventBus;

  @Inject
  private WorkflowEventHandler workflowEventHandler;

  private final CaseMapEventHandler eventHandler = new CaseMapEventHandler();

  @Inject
  private CaseMapEventHealer caseMapEventJob;

  @Override
  public String getName() {
    return "Case Map Runtime Manager";
  }

  @Override
  protected void doStart() {
    // The repository and healer are started before the subscriptions, so no event reaches a
    // handler before they run.
    repositoryManager.start();
    caseMapEventJob.start();
    eventBus.subscribe(eventHandler);
    eventBus.subscribe(workflowEventHandler);
  }

  @Override
  protected void doStop() {
    // Unsubscribing first keeps new events away from the handlers while the job and repository
    // shut down.
    eventBus.unsubscribe(workflowEventHandler);
    eventBus.unsubscribe(eventHandler);
    caseMapEventJob.stop();
    repositoryManager.stop();
  }

}
