/*
 * Callback told when an element executes and when the history is cleared.
 */
package ch.veltavan.ivy.bpm.engine.history;

import ch.veltavan.ivy.process.model.value.PID;

public interface ElementHistoryListener
{
  void elementExecuted(PID element);

  void cleared();
}
