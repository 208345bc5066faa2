/*
 * Marks properties that use the encrypt: prefix as passwords while leaving their text unchanged,
 * and offers encrypt to turn a plain password into a decrypt: expression.
 */
package ch.veltavan.ivy.configuration.restricted.resolver;

import ch.veltavan.ivy.configuration.internal.DefaultAwareConfiguration;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;

import javax.annotation.Priority;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * This resolver makes sure all properties that contain an encryption expression are marked as password.
 * It returns the original expression as-is. 
 */
@Priority(500)
public class PasswordEncryptionResolver implements ExpressionResolver {

  public static final String ENCRYPTION_PREFIX = "encrypt:";
  private static final Logger LOGGER = Logger.getLogger(PasswordDecryptionResolver.class);
  
  @Override
  public String resolverPrefix() {
    return ENCRYPTION_PREFIX;
  }

  @Override
  public String evaluate(String expr) {
    DefaultAwareConfiguration.markCurrentKeyAsPassword();
    return expr;
  }
  
  public static final String encrypt(String password) {    
    // Values already in decrypt expression form are returned unchanged, so they are not encrypted
    // twice.
    if (StringUtils.startsWith(password, "${decrypt:")) {
      return password;
    }    
    try {
      // The result "${decrypt:...}" is later resolved by PasswordDecryptionResolver.
      return "${"+PasswordDecryptionResolver.RESOLVER_PREFIX+CryptoUtil.encrypt(password)+"}";
    } catch(CryptoUtil.EncryptionFailedException ex) {
      LOGGER.warn("Could not encrypt string.", ex);
      return password;
    }    
  }

}
