package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

@PublicAPI
public interface SubProcessCallResult
{

	/**
	 * @sub.functionType   get/read
	 * @return object declared with @out
	 */
	@PublicAPI
	Object get(String outName);

	/**
	 * @sub.functionType   get/read
	 * @return object declared with @out of the specified type
	 */
	@PublicAPI
	<T> T get(String outName, Class<T> type);
	
	/**
	 * @sub.functionType   get/read
	 * @return raw {@link Map} of all {@code @out}s of a sub process
	 */
	@PublicAPI
	Map<String, Object> asMap();

	/**
	 * @return all {@code @out}s of a sub process as an array of objects
	 */
	@PublicAPI
	Object[] asArray();

	/**
	 * @sub.functionType   get/read
	 * @return {@code @out} at index zero, typically as a result was declared solely
	 */
	@PublicAPI
	Object first();
	
	/**
	 * @sub.functionType   get/read
	 * @return {@code @out} at index zero of the specified generic type
	 */
	@PublicAPI
	<T> T first(Class<T> type);
}
