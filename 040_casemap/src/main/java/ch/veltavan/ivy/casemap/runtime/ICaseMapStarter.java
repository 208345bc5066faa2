package ch.veltavan.ivy.casemap.runtime;

import ch.veltavan.api.PublicAPI;

import java.util.Map;

/**
 * Fluent builder. params and param return the starter, so calls chain before trigger starts the
 * case map.
 */
@PublicAPI
public interface ICaseMapStarter {

  /**
   * Parameters to pass to the started case map.
   */
  @PublicAPI
  public ICaseMapStarter params(Map<String, Object> parameters);

  /**
   * A parameter to pass to the started case map.
   */
  @PublicAPI
  public ICaseMapStarter param(String name, Object value);

  /**
   * Triggers the case map.
   */
  @PublicAPI
  public CaseMapStartResult trigger();

}
