/*
 * Configuration of a web service call element, kept as strings: the configuration, exception
 * handlers, timeout and returned object list, plus test data as assignments. Variables come from
 * two calls: getAllInputVariables, which depends on a WebServiceConfigHelper, and getIvyVariable,
 * which needs none.
 */
package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.util.Variable;
import ch.veltavan.ivy.webservice.utils.WebServiceConfigHelper;

public interface IWSInfo extends IElementInfo
{
  public String getConfig();

  public String getExceptionHandler();

  public String getTimeout();

  public String getTimeoutExceptionHandler();

  public String getConfigurationName();

  public String getWebServiceName();

  public void setConfig(String config);

  public void setExceptionHandler(String handler);

  public void setTimeout(String timeout);

  public void setTimeoutExceptionHandler(String handler);

  public void updateActionTable();

  public IIvyClass<?> getOwnType();

  public AssignmentDescription[] getTestData();

  public void setTestData(AssignmentDescription[] description);

  public String getReturningObjectList();

  public void setReturningObjectList(String returningObjectList);

  public Variable[] getAllInputVariables(WebServiceConfigHelper helper);

  Variable[] getIvyVariable();

}
