/*
 * Answers protocol, key use and key alias by looking up the fixed property names below through the
 * subclass's getPropertyValue; subclasses also supply getSettings.
 */
package ch.veltavan.ivy.ssl.restricted;

public abstract class AbstractPropertyBasedSslConfig implements ISslConfig
{

  public final static String SSL_PROTOCOL = "SslProtocol";
  public final static String KEY_ALIAS = "KeyAlias";
  public final static String USE_KEY = "UseKey";
  
  protected abstract String getPropertyValue(String property);

  @Override
  public String getProtocol()
  {
    return getPropertyValue(SSL_PROTOCOL);
  }

  @Override
  public boolean useKey()
  {
    // Boolean.valueOf gives true only for "true" in any case, so a null, empty or other value
    // means no key.
    return Boolean.valueOf(getPropertyValue(USE_KEY));
  }

  @Override
  public String getKeyAlias()
  {
    return getPropertyValue(KEY_ALIAS);
  }

}
