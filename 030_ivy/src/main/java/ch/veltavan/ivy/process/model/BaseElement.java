package ch.veltavan.ivy.process.model;

import ch.veltavan.ivy.process.model.service.FormatService;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.model.zimpl.LegacyAPI;

/**
 * Base interface of all model elements.
 *
 */
public interface BaseElement
{

  /**
   * A permanent and never duplicated identifier
   * @return identifier
   */
  public PID getPid();

  /**
   * @return name. Is not required to be unique.
   */
  public String getName();

  /**
   * update the name
   * @param name to set
   */
  public void setName(String name);

  /**
   * A permanent value when the element was assigned to a neutral ProcessModelVersion.
   * Is guaranteed to be unique within one ProcessModelVersion.
   * @return bpmnId or null if it hasn't been assigned to a neutral ProcessModelVersion yet
   */
  public String getBpmnId();

  /**
   * update the BPMN element ID
   * @param id to set
   */
  public void setBpmnId(String id);

  /**
   * updates the element description
   * @param description to set
   */
  public void setDescription(String description);

  /**
   * @return the description how this element behaves
   */
  public String getDescription();

  /**
   *
   * @return the process this element is contained directly in.
   * <b>Represents the container in a technical sense,
   * not necessarily the superordinate process in terms of the call hierarchy.</b>
   * Is <code>this</code> if there is no parent.
   */
  public Process getRootProcess();

  /**
   * Provides legacy access methods to mimic the older API
   * <br>
   * Using this methods is discouraged as they are not stable.
   * @return the legacy API access
   * @throws IllegalArgumentException for elements that no legacy (Z) element backs
   */
  public default LegacyAPI getLegacyAPI()
  {
    return LegacyAPI.of(this);
  }

  /**
   * Provides a format for the raw value encoding
   *
   * @return the format
   */
  FormatService format();
}
