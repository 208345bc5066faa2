package ch.veltavan.ivy.workflow.businesscase;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.workflow.ICase;

import java.util.List;

/**
 * API to find sub business cases.
 *
 */
@PublicAPI
public interface ISubCases
{

  /**
   * Gets all sub-Business Cases (in all states) of this Business Case.
   *
   * @return all sub business cases
   */
  @PublicAPI
  List<ICase> getAll();

  /**
   * Gets all active sub-Business Cases (except destroyed ones) of this Business Case.
   *
   * @return all active sub business cases
   */
  @PublicAPI
  List<ICase> getActive();
}
