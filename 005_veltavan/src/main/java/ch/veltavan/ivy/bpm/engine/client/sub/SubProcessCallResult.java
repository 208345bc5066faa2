package ch.veltavan.ivy.bpm.engine.client.sub;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * Result parameters of a sub-process call, read by name or by position.
 */
@PublicAPI
public interface SubProcessCallResult {

  @PublicAPI
  <T> T param(String name);

  @PublicAPI
  <T> T param(String name, Class<T> type);

  @PublicAPI
  <T> T firstParam();

  @PublicAPI
  <T> T firstParam(Class<T> type);

  /**
  *
  * @return a map of all parameters of this result
  */
  @PublicAPI
  Map<String, Object> asMap();

}
