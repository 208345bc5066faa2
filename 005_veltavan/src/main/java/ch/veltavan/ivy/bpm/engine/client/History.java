/*
 * Gives the elements recorded for a process run in three forms: as element objects, as names and
 * as process element ids.
 */
package ch.veltavan.ivy.bpm.engine.client;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;
import ch.veltavan.ivy.process.model.value.PID;

import java.util.List;

@PublicAPI
public interface History {

  @PublicAPI
  List<BpmElement> elements();
  
  @PublicAPI
  List<String> elementNames();

  @PublicAPI
  List<PID> elementPids();
}
