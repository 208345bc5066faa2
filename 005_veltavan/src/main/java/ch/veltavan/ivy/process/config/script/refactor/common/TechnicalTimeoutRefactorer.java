/*
 * Rewrites the script kept in a process element's technical timeout setting. The constructor turns
 * the given configurable into its technical-timeout configurator. refactor reads the element's
 * timeout through the visitor, passing getter, setter and refactorTimeout as the step for that
 * value.
 */
package ch.veltavan.ivy.process.config.script.refactor.common;

import ch.veltavan.ivy.process.config.activity.pi.TechnicalTimeoutConfigurator;
import ch.veltavan.ivy.process.config.script.refactor.ScriptRefactorVisitor;
import ch.veltavan.ivy.process.model.element.activity.pi.PiTimeout;
import ch.veltavan.ivy.process.model.element.activity.value.TechnicalTimeout;

final class TechnicalTimeoutRefactorer extends CommonRefactorer<TechnicalTimeoutConfigurator>
{
  TechnicalTimeoutRefactorer(TechnicalTimeoutConfigurator.ConfigurableTechnicalTimeout configurable, ScriptRefactorVisitor visitor)
  {
    super(configurable.toTechnicalTimeoutConfigurator(), visitor);
  }

  @Override
  void refactor()
  {
    var element = configurator.getElement();
    visitor.refactorElement(
            element,
            PiTimeout::getTimeout, PiTimeout::setTimeout, this::refactorTimeout);
  }

  /**
   * Treats the timeout's seconds value as a script and refactors it against the configurator's
   * scriptModel, returning what the visitor returns.
   */
  private TechnicalTimeout refactorTimeout(TechnicalTimeout timeout)
  {
    return visitor.refactorScript(
            timeout,
            TechnicalTimeout::getSeconds, TechnicalTimeout::setSeconds, configurator.scriptModel);
  }
}
