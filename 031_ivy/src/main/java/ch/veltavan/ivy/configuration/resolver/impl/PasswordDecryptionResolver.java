package ch.veltavan.ivy.configuration.resolver.impl;

import ch.veltavan.ivy.configuration.resolver.ExpressionResolver;
import ch.veltavan.ivy.configuration.resolver.ResolverContext;
import ch.veltavan.util.crypto.CryptoUtil;

/**
 * Resolves the <code>decrypt:</code> expressions.
 * <p>
 * It allows to use encrypted passwords and decrypt them on demand:
 *
 * <pre>
 * {@code
 * ${decrypt:ENCRYPTED_VALUE}
 * }
 * </pre>
 *
 * The encrypted value is generated using {@link CryptoUtil#encrypt(String)}.
 */
public class PasswordDecryptionResolver implements ExpressionResolver
{
	public static final String RESOLVER_PREFIX = "decrypt:";

	@Override
	public String prefix()
	{
		return RESOLVER_PREFIX;
	}

	@Override
	public Result evaluate(ResolverContext ctx, String expression)
	{
		// Always flags the result as a password, so the evaluator marks the whole resolved value
		// as one.
		return Result.password(CryptoUtil.decrypt(expression));
	}
}
