/*
 * Flags "encrypt:" expressions as password values. A static helper also wraps plaintext into a
 * "${decrypt:...}" expression that PasswordDecryptionResolver can later decrypt.
 */
package ch.veltavan.ivy.configuration.resolver.impl;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.log.Logger;
import ch.veltavan.util.crypto.CryptoUtil;

import org.apache.commons.lang3.Strings;

/**
 * Encrypts password for use in {@link PasswordDecryptionResolver}
 */
public class PasswordEncryptionResolver implements ExpressionResolver
{
	public static final String ENCRYPTION_PREFIX = "encrypt:";
	private static final Logger LOGGER = Logger.getLogger(PasswordDecryptionResolver.class);

	@Override
	public String prefix()
	{
		return ENCRYPTION_PREFIX;
	}

	@Override
	public Result evaluate(ResolverContext ctx, String expression)
	{
		// The text after the prefix comes back unchanged but flagged as password, so the evaluator
		// marks the whole resolved value as secret.
		return Result.password(expression);
	}

	public static final String encrypt(String value)
	{
		// A value already starting with "${decrypt:" is returned as is, so encrypt(encrypt(x))
		// equals encrypt(x).
		if (Strings.CS.startsWith(value, "${" + PasswordDecryptionResolver.RESOLVER_PREFIX))
		{
			return value;
		}
		try
		{
			return "${" + PasswordDecryptionResolver.RESOLVER_PREFIX + CryptoUtil.encrypt(value) + "}";
		}
		catch (CryptoUtil.EncryptionFailedException ex)
		{
			// If encryption fails, the plaintext is returned unchanged after the warning.
			LOGGER.warn("Could not encrypt string.", ex);
			return value;
		}
	}
}
