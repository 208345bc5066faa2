/*
 * Rewrites the time script of an intermediate event's timeout. The visitor takes the element's
 * IntermediateEventTimeout, and refactorTimeout passes its time through the script step against
 * the configurator's script model, returning the timeout the visitor gives back.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.event.intermediate.EventExpiryConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTimeout;
import ch.veltavan.ivy.process.model.element.event.intermediate.value.IntermediateEventTimeout;

public class EventExpiryRefactorer extends CommonRefactorer<EventExpiryConfigurator> {

  /**
   * Public, unlike most refactorers here, so it can be constructed from outside the package,
   * though refactor() itself stays package-private.
   */
  public EventExpiryRefactorer(EventExpiryConfigurator.ConfigurableEventExpiry configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toExpiryConfigurator(), visitor);
  }

  @Override
  void refactor() {
    visitor.refactorElement(configurator.getElement(), IntermediateTimeout::getTimeout, IntermediateTimeout::setTimeout, this::refactorTimeout);
  }

  private IntermediateEventTimeout refactorTimeout(IntermediateEventTimeout timeout) {
    return visitor.refactorScript(timeout, IntermediateEventTimeout::getTime, IntermediateEventTimeout::setTime, configurator.scriptModel);
  }

}
