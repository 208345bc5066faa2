/*
 * Turns a technical timeout into a TimeoutConfig holding IvyScript code for its seconds and an
 * ErrorConfig built from its exception settings.
 */
package ch.veltavan.ivy.bpm.exec.restricted.acl;

import ch.veltavan.ivy.bpm.engine.restricted.background.ErrorConfig;
import ch.veltavan.ivy.bpm.exec.restricted.acl.scripting.IvyScriptCodeBuilder;
import ch.veltavan.ivy.bpm.exec.restricted.background.TimeoutConfig;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;
import ch.veltavan.ivy.scripting.execution.IvyScriptCode;

public class TimeoutConfigConverter {

  public static TimeoutConfig convert(TechnicalTimeout timeout) {
    // The seconds value is stored as IvyScript code rather than as a plain number.
    IvyScriptCode expression = new IvyScriptCodeBuilder().append(timeout.getSeconds()).toScript();
    ErrorConfig error = new ErrorConfigConverter().convert(timeout.getException());
    return new TimeoutConfig(expression, error);
  }

}
