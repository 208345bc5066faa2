/*
 * Offers the technical exception setting of an email element for configuration, with choices drawn
 * from the error start events of its root process. It takes the element from a proxy configurator
 * and gives the mail's technical exception getter and setter to a StaticExceptionConfigurator.
 */
package ch.veltavan.ivy.process.config.activity.mail;

import ch.veltavan.ivy.process.config.activity.pi.IgnoreableExceptionAccess;
import ch.veltavan.ivy.process.config.activity.pi.StaticExceptionConfigurator;
import ch.veltavan.ivy.process.config.element.AbstractElementHolder;
import ch.veltavan.ivy.process.config.element.AbstractProxyElementConfigurator;
import ch.veltavan.ivy.process.model.element.activity.EMail;

public class MailExceptionConfigurator extends AbstractElementHolder<EMail> {

  public final StaticExceptionConfigurator exception;

  public MailExceptionConfigurator(AbstractProxyElementConfigurator<? extends EMail> configurator) {
    super(configurator.processElement);
    EMail mail = configurator.processElement;
    // The selectable list is built in this constructor from the current error code, so a new
    // instance is needed to see error starts added later.
    exception = new StaticExceptionConfigurator(mail, new IgnoreableExceptionAccess(mail::getTechnicalException, mail::setTechnicalException));
  }
}
