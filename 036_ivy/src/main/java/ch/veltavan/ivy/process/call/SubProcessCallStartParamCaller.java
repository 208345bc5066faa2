package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

/**
 * Extends the parameter interface, so withParam calls can be chained any number of times before
 * call().
 */
@PublicAPI
public interface SubProcessCallStartParamCaller extends SubProcessCallStartParam
{
  /**
   * Requesting to call the referenced sub process
   * 
   * @return result of the sub process start invocation. Use either the whole {@link Map<String, Object> result}
   *         or try to the first output parameter or exact schema value by with {@link SubProcessCallResult#get(String)}
   */
  @PublicAPI
  SubProcessCallResult call();
}
