package ch.veltavan.ivy.webserver.internal;

/*
 * Signals that the current servlet should be aborted immediately and a redirect to
 * the login page should be invoked instead.
 */
public class RedirectToLoginPage extends Exception
{
  
}
