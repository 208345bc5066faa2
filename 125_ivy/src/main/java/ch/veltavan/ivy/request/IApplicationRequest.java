package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISession;

import java.util.Locale;

/**
 * A request that runs within an application, for a session of its security context.
 */
public interface IApplicationRequest extends IRequest
{
  /**
   * @return the session the request runs for
   */
  ISession getSession();

  /**
   * @return the application the request runs in
   */
  IApplication getApplication();

  /**
   * @return the security context of the application
   */
  ISecurityContext getSecurityContext();

  /**
   * @return the locale to format values with
   */
  Locale getFormattingLocale();

  /**
   * @return the locale to choose content with
   */
  Locale getContentLocale();
}
