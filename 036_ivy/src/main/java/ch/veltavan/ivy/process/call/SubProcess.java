package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

/**
 * Fluent API for setting a definite sub process to be started
 */
@PublicAPI
public interface SubProcess extends SubProcessCallStart
{
	/**
	 * the first compatible element with given display name will be started
	 * as soon as modelled parameters are reached
	 * 
	 * @param startName the elements display name
	 * @return see {@link SubProcessCallStart}
	 * @throws IllegalArgumentException if the display name could not be uniquely resolved
	 */
	@PublicAPI
	SubProcessCallStart withStartName(String startName);

	/**
	 * Sets start element to be called with a given signature and parameter
	 * types for that call
	 * 
	 * @param signature of the parameterized start element
	 * @param paramTypes types of the runtime call, e.g. from actual argument objects
	 * @return see {@link SubProcessCallStart}
	 */
	@PublicAPI
	SubProcessCallStart withStart(String signature, Class<?>... paramTypes);

	/**
	 * Sets a start to be called by its exact signature.
	 * 
	 * @param signature of the parameterized start element
	 * @return see {@link SubProcessCallStart}
	 */
	@PublicAPI
	SubProcessCallStart withStartSignature(String signature);
	
	
}
