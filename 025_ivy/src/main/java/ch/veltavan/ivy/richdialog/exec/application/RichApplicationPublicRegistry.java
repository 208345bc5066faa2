package ch.veltavan.ivy.richdialog.exec.application;

import ch.veltavan.ivy.richdialog.exec.internal.application.RichApplicationRegistry;

import javax.servlet.http.HttpSession;

/**
 * Gives callers outside the internal package access to the session-wide shutdown of the internal
 * registry.
 */
public class RichApplicationPublicRegistry
{
  /**
   * Tries to close all applications that belong to a http session.
   * @param httpSession
   * @return whether every application could be closed.
   */
  public static boolean killAllOf(HttpSession httpSession)
  {
    return RichApplicationRegistry.killAllOf(httpSession);
  }

}
