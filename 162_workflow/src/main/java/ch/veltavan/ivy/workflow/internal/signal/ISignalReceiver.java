/*
 * Callback through which each registered receiver handles a sent signal inside the sender's
 * transaction.
 */
package ch.veltavan.ivy.workflow.internal.signal;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.workflow.signal.ISignalEvent;

interface ISignalReceiver
{
  void receiveSignal(IPersistentTransaction transaction, ISignalEvent signalEvent);
}
