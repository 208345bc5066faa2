/*
 * Reacts to a received signal by starting a new case for every signal start element whose pattern
 * matches the signal's code. All cases are created in the caller's transaction, and if no element
 * matches, nothing is created.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.process.model.value.SignalCode;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;

/**
 * Handles the reception of a signal: Creates new cases for the corresponding waiting signal start events.
 *
 */
class StartEventSignalReceiver implements ISignalReceiver
{
  private final StartSignalEventElementService startSignalEventElementService;

  StartEventSignalReceiver(StartSignalEventElementService startSignalEventElementService)
  {
    this.startSignalEventElementService = startSignalEventElementService;
  }

  @Override
  public void receiveSignal(IPersistentTransaction tx, ISignalEvent signalEvent)
  {
    SignalCode signalCode = signalEvent.getSignalCode();
    // The matching elements are gathered again from the deployed process models on each call, so
    // elements deployed since the last signal are included.
    for (IStartSignalEventElement signalStartEvent : getWaitingStartSignals(signalCode))
    {
      new SignaledCaseCreator(signalStartEvent, signalEvent).create(tx);
    }
  }

  private List<IStartSignalEventElement> getWaitingStartSignals(SignalCode signalCode)
  {
    return startSignalEventElementService.getMatchingStartSignals(signalCode);
  }

}
