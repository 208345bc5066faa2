package ch.veltavan.ivy.configuration.restricted.resolver;

import ch.veltavan.ivy.configuration.internal.DefaultAwareConfiguration;
import ch.veltavan.util.crypto.CryptoUtil;

import javax.annotation.Priority;

/**
 * <p>
 * This resolver makes sure all properties that contain a decryption expression are marked as password.
 * It returns the decrypted value of the expression.
 */
@Priority(500)
public class PasswordDecryptionResolver implements ExpressionResolver {

  public static final String RESOLVER_PREFIX = "decrypt:";

  @Override
  public String resolverPrefix() {
    return RESOLVER_PREFIX;
  }

  @Override
  public String evaluate(String expr) {
    // The key is marked before decrypting, so the mark is set even if decryption fails.
    DefaultAwareConfiguration.markCurrentKeyAsPassword();
    return decrypt(expr);
  }
  
  /**
   * CryptoUtil.decrypt is deprecated.
   */
  @SuppressWarnings("deprecation")
  private static String decrypt(String s) {
    return CryptoUtil.decrypt(s);
  }

}
