/*
 * One recorded execution: its timestamp and a data snapshot that can be discarded.
 */
package ch.veltavan.ivy.bpm.engine.history;

import java.util.Date;

public interface ElementExecutionHistory
{
  Date getExecutionTime();

  ElementDataHistory getData();

  void clearData();
}
