/*
 * Callback each signal consumer implements; BpmSignalService calls it inside the sending
 * transaction.
 */
package ch.veltavan.ivy.workflow.signal.impl;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

interface ISignalReceiver {
  void receiveSignal(IPersistentTransaction tx, ISignalEvent signalEvent);
}
