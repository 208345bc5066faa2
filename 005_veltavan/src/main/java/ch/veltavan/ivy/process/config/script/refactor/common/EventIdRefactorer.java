/*
 * Rewrites the event id script of an intermediate event directly on the element through
 * refactorScript, against the configurator's script model. Unlike the other refactorers here, it
 * has no nested value step in between.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.event.intermediate.EventIdConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateIdentified;

public class EventIdRefactorer extends CommonRefactorer<EventIdConfigurator> {

  public EventIdRefactorer(EventIdConfigurator.ConfigurableEventId configurable, ScriptRefactorVisitor visitor) {
    super(configurable.toEventConfigurator(), visitor);
  }

  @Override
  void refactor() {
    visitor.refactorScript(configurator.getElement(), IntermediateIdentified::getEventId
        , IntermediateIdentified::setEventId, configurator.scriptModel);
  }

}
