/*
 * Fluent flow wiring: optionally set the flow's PID with as, then link to a target element,
 * optionally at a named input.
 */
package ch.veltavan.ivy.bpm.engine.restricted.model;

import ch.veltavan.ivy.process.model.value.PID;

public interface IConnectorService {

  IConnectorService as(PID flowName);

  void to(IProcessElement targetModel);

  void to(IProcessElement targetModel, InputName inName);

}
