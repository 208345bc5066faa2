package ch.veltavan.ivy.process.call;

import ch.veltavan.api.PublicAPI;

/**
 * The entry point for named parameters. Each withParam returns a caller that accepts more
 * parameters or the final call().
 */
@PublicAPI
public interface SubProcessCallStartParam
{
  /**
   * Fluent API to incrementally add a defined sub process start param
   * 
   * @param name of the parameter
   * @param value of the parameter
   * @return {@link SubProcessCallStartParamCaller call method} as next step for method chaining
   */
  @PublicAPI
  SubProcessCallStartParamCaller withParam(String name, Object value);
}
