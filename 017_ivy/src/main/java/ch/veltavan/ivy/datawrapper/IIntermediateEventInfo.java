package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;

import java.util.Properties;

/**
 * Provides access to general action information.
 * <p>
 * This is the central interface for an action table as well as the action table
 * section which contains multiple data getter and setter methods for update and
 * retrieval of data which is contained within the process model.
 * </p>
 */
public interface IIntermediateEventInfo extends IProgrammableElementInfo, IActionBaseInfo
{

  /**
   * Sets the event name.
   * @param i_value
   * @param i_setAsWell
   */
  void setOutLink(String i_value, boolean i_setAsWell);

  /**
   * @return the event name.
   */
  String getOutLink();


  /**
   * Returns the ZOBject of this elment.
   * @return ZOBject
   */
  @Override
  ZObject getZObject();

  /**
   * Get the properties with the task config modeled at this intermediate event.
   * @return Properties
   */
  Properties getTaskProperties();

  /**
   * Set the task data to the process model at this intermediate event.
   * @param taskData
   */
  void setTaskData(TaskInfoWrapper taskData);

  /**
   * Get the event id for this intermediate event.
   * @return String
   */
  String getEventId();

  /**
   * Set the event id for this intermediate event.
   * @param eventId
   */
  void setEventId(String eventId);

  /**
   * Get all properties for this intermediate event.
   * @return Properties
   */
  Properties getExpiryProperties();

  /**
   * Set the expiry properties for this intermediate event.
   * @param props
   */
  void setExpiryProperties(Properties props);
  
  /**
   * Keys for the timeout settings of an intermediate event. They cover the script run on timeout,
   * the process start used for exceptions, and the action taken after the timeout.
   */
  public enum PropertyKey
  {
    TIMEOUT_SCRIPT, 
    EXCEPTION_PROCESS_START,
    ACTION_AFTER_TIMEOUT;
  }

}
