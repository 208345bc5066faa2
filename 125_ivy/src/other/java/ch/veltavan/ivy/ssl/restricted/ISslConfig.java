package ch.veltavan.ivy.ssl.restricted;

/**
 * SSL configuration
 */
public interface ISslConfig
{
  /**
   * @return protocol e.g. TLSv1.2
   */
  String getProtocol();
  
  /**
   * @return <code>true</code> if key manager is used
   */
  boolean useKey();
  
  /**
   * @return alias of private key
   */
  String getKeyAlias();
  
  /**
   * IvySslContext calls this without a null check, so it must return an instance.
   */
  SslSettings getSettings();
}
