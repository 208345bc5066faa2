package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ZObject;

import java.util.Properties;

/**
 * Provides access to pi related configuration information.
 * <p>
 * This is the central interface for all Program interface (PI) elements and their needs
 * concerning the contained information that is not mapped by the action table
 * or the simple name information.
 * </p>
 */
public interface IPiInfo extends IProgrammableElementInfo, IWfUserInfo, IActionBaseInfo
{
  /**
	 * Returns the ZOBject of this elment.
	 *
	 * @return ZOBject
	 */
	@Override
	ZObject getZObject();
  
	/**
	 * Redeclared from an inherited interface. A single implementation serves both declarations.
	 */
	@Override
	boolean isOnlyWfUser();
	
  /**
   * Same as the getter. One method satisfies both the PI and the workflow user contract.
   */
  @Override
	void setOnlyWfUser(boolean i_wfUser);

  /**
   * Returns the content of the task information (taskSetup) of this elment.
   *
   * @return Properties
   */
	Properties getTaskProperties();

	  /**
	   * Set the task data to this element.
	   * @param taskData
	   */
	void setTaskProperties(Properties taskData);

	  /**
	   * Get the task user exception expression.
	   * @return String
	   */
	@Override
	String getRoleException();

	  /**
	   * Set the task user exception expression.
	   * @param taskUser
	   */
	@Override
	void setRoleException(String taskUser);

	  /**
	   * Get the task timeout expression.
	   * @return String
	   */
	String getTimeout();

	  /**
	   * Set the task timeout expression.
	   * @param timeout
	   */
	void setTimeout(String timeout);

	  /**
	   * Get the timeout exception expression.
	   * @return String
	   */
	String getTimeoutExceptionHandler();

	  /**
	   * Set the timeout exception expression.
	   * @param timeoutException
	   */
	void setTimeoutExceptionHandler(String timeoutException);

	  /**
	   * Get the exception expression.
	   * @return String
	   */
	String getExceptionHandler();

	  /**
	   * Set the exception expression.
	   * @param exception
	   */
	void setExceptionHandler(String exception);
}
