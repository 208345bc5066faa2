/*
 * Exposes the program exception setting of a PiErrorCaller element as a list of selectable
 * exception configs. It follows the same structure as the mail variant, but uses a different
 * property.
 */
package ch.veltavan.ivy.process.config.activity.pi;

import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.pi.PiErrorCaller;

public class ProgramExceptionConfigurator extends AbstractElementHolder<PiErrorCaller>{

  public final StaticExceptionConfigurator exception;

  public ProgramExceptionConfigurator(
          AbstractProxyElementConfigurator<? extends PiErrorCaller> configurator) {
    super(configurator.processElement);
    PiErrorCaller pi = configurator.processElement;
    // Wires the program exception getter and setter, not the timeout exception handled by
    // TechnicalTimeoutConfigurator.
    exception = new StaticExceptionConfigurator(pi, new IgnoreableExceptionAccess(pi::getProgramException, pi::setProgramException));
  }

}
