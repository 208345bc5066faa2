/*
 * Handles an incoming signal by starting a new case for each start-signal element whose pattern
 * matches the signal's code, all in the given transaction.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;

class StartEventSignalReceiver implements ISignalReceiver
{
  private StartSignalEventElementService startSignalEventElementService;

  StartEventSignalReceiver(StartSignalEventElementService startSignalEventElementService)
  {
    this.startSignalEventElementService = startSignalEventElementService;
  }

  @Override
  public void receiveSignal(IPersistentTransaction transaction, ISignalEvent signalEvent)
  {
    SignalCode signalCode = signalEvent.getSignalCode();

    // When no element matches, the loop does nothing; each match gets its own case and first task.
    for (IStartSignalEventElement signalStartEvent : getWaitingStartSignals(signalCode))
    {
      new SignaledCaseCreator(signalStartEvent, signalEvent).create(transaction);
    }
  }

  private List<IStartSignalEventElement> getWaitingStartSignals(SignalCode signalCode)
  {
    return startSignalEventElementService.getMatchingStartSignals(signalCode);
  }
}
