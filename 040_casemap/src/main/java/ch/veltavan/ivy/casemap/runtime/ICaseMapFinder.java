package ch.veltavan.ivy.casemap.runtime;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.casemap.runtime.model.ICaseMap;
import ch.veltavan.ivy.workflow.businesscase.IBusinessCase;

/**
 * Identifies a Case Map runtime model, using the current context, or some unique identifier.
 *
 */
@PublicAPI
public interface ICaseMapFinder {

  /**
   * Loads the case map model for the current case.
   */
  @PublicAPI
  ICaseMap current();

  /**
   * Loads the case map model of a business case.
   */
  @PublicAPI
  ICaseMap byBusinessCase(IBusinessCase caze);

  /**
   * Identifies a case map of the current process model version by its ID.
   *
   * @param id the case map ID
   * @return the matching case map or <code>null</code> if none matched
   */
  @PublicAPI
  ICaseMap byId(String id);

  /**
   * Identifies a case map based on an auto-generated unique ID.
   * @param uuid the unique identifier of a case map
   * @return the matching case map or <code>null</code> if the ID is invalid or none matched
   * @see ICaseMap#getUuid()
   */
  @PublicAPI
  ICaseMap byUniqueId(String uuid);

  /**
   * Identifies a case map of the current process model version based on its
   * file path.
   */
  @PublicAPI
  ICaseMap byPath(String path);

}
