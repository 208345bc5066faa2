package ch.veltavan.ivy.mail.auth.impl;

import ch.veltavan.ivy.extension.IIvyExtensionPointManager;

import java.util.Map;

/**
 * API to provide credentials for smtp authentication
 */
public interface MailPasswordProvider
{
  /**
   * Compared exactly against the id passed to find.
   */
  String id();
  
  record Context(Map<String, String> config) {}
  
  /**
   * @param context the provider configuration
   * @return the clear text password
   */
  String password(Context context);
  
  /**
   * @return additional session properties that will be set when sending mails
   */
  Map<String, String> sessionProperties();
  
  /**
   * Locates a password provider.
   * @param id the ID of the password provider
   * @return the password provider
   */
  static MailPasswordProvider find(String id)
  {
    // If several registered extensions share the id, any one of them may be returned. If none
    // matches, an IllegalStateException naming the id is thrown.
    return IIvyExtensionPointManager.instance()
            .getExtensions(MailPasswordProvider.class)
            .stream()
            .filter(provider -> provider.id().equals(id))
            .findAny()
            .orElseThrow(() -> new IllegalStateException("Mail Password Provider '"+id+"' is not available"));
  }
  
}
