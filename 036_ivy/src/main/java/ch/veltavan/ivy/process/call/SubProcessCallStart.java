package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

import java.util.List;

/**
 * A start chosen on a SubProcess. Inputs go positionally through call(Object...) or by name
 * through the inherited withParam.
 */
@PublicAPI
public interface SubProcessCallStart extends SubProcessCallStartParam
{
	
	/**
	 * Calls the referenced sub process
	 * 
	 * @param input parameters of the called sub process start in the order as defined
	 * 
	 * @return result of the called sub process start defined by the order of return parameters
	 */
	@PublicAPI
	SubProcessCallResult call(Object... input);

	/**
	 * Search for sub process starts that match the given filter configuration.
	 * These starts can be called by {@link #call(Object...)}
	 * 
	 * @param filter to search for a specific process start within a namespace
	 * @return a list of found sub process start
	 * @deprecated identical to {@link SubProcessCall#find(SubProcessSearchFilter)}
	 */
	@PublicAPI
	@Deprecated(since="13.2", forRemoval=true)
	public static List<SubProcessCallStart> find(SubProcessSearchFilter filter)
	{
	  // Only delegates, so both find methods always return the same starts.
	  return SubProcessCall.find(filter);
	}
	
}
