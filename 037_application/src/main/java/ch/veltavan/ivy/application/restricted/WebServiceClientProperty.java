/*
 * Holds the property key strings for web service client settings, grouped by topic in nested
 * interfaces.
 */
package ch.veltavan.ivy.application.restricted;

public interface WebServiceClientProperty
{
  interface Timeout
  {
    String TIMEOUT_TIME = "timeout.timeInSeconds";
    String TIMEOUT_ERROR_HANDLER = "timeout.errorHandler";
  }

  interface Session
  {
    String HANDLING_MODE = "session.handlingMode";

    /**
     * Prefix constants are the leading part of the keys in their group; for example, session.
     * starts session.handlingMode.
     */
    interface Prefix
    {
      String Session = "session.";
    }
  }

  interface SSL
  {
    String KEY_ALIAS = "SSL.keyAlias";

    interface Prefix
    {
      String SSL = "SSL.";
    }
  }

  interface Authentication
  {
    String USERNAME = "username";
    String PASSWORD = "password";

    interface NTLM
    {
      String WORKSTATION = "NTLM.workstation";
      String DOMAIN = "NTLM.domain";
      String CHALLENGE = "NTLM.challenge";
    }
  }

}
