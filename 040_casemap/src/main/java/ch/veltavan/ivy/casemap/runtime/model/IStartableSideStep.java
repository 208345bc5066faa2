package ch.veltavan.ivy.casemap.runtime.model;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.model.value.WebLink;

/**
 * Offers only a name and a start link, so callers can list side steps without the process model.
 */
@PublicAPI
public interface IStartableSideStep
{

  /**
   * Gets the name of the process
   *
   * @return the process name
   */
  @PublicAPI
  String getName();

  /**
   * Gets the link to start the side step.
   *
   * @return the side step start link
   */
  @PublicAPI
  WebLink getStartLink();

}
