/*
 * Receives case map repository events through a bus handler method and picks a handler by event
 * kind. A process-end event finishes that stage process through the domain service, and a stage
 * change moves the business case to the new stage. Any other kind is only acknowledged. The chosen
 * handler is run through CaseMapEventExecutor, which supplies the request, case and transaction
 * context.
 */
package ch.veltavan.ivy.casemap.runtime.internal.handler;

import ch.veltavan.ivy.casemap.configuration.model.value.StageProcessId;
import ch.veltavan.ivy.casemap.runtime.repo.restricted.ICaseMapEvent;
import ch.veltavan.ivy.casemap.runtime.service.internal.CaseMapDomainService;
import ch.veltavan.ivy.workflow.businesscase.StageId;

import java.util.function.Consumer;

import net.engio.mbassy.listener.Handler;

/**
 * Dispatches the incoming logged repo events to the correct handler.
 */
public class CaseMapEventHandler
{
  @Handler
  public void onCaseMapEvent(ICaseMapEvent event)
  {
    Consumer<ICaseMapEvent> handler;

    switch (event.getKind())
    {
      case PROCESS_ENDED:
        handler = this::handleProcessEnded;
        break;
      case STAGE_CHANGED:
        handler = this::handleStageChanged;
        break;
      default:
        handler = this::handleOtherEvent;
        break;
    }
    new CaseMapEventExecutor(event, handler).execute();
  }

  private void handleOtherEvent(ICaseMapEvent event)
  {
    // Only acknowledges the event to the engine; no domain change is made for kinds other than
    // process end and stage change.
    event.processedByEngine();
  }

  private void handleProcessEnded(ICaseMapEvent event)
  {
    CaseMapDomainService.getInstance().finishProcess(event.getCaseMapBusinessCase(),
            new StageProcessId(event.getProcessId()));
  }


  private void handleStageChanged(ICaseMapEvent event)
  {
    StageId newStageId = StageId.of(event.getStage());
    CaseMapDomainService.getInstance()
            .moveToStage(event.getCaseMapBusinessCase(), newStageId);
  }

}
