/*
 * Engine contract that returns web service process bean infos, one by application web service name
 * or all as a list.
 */
package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.enginemanagerbase.IEngine;

import java.util.List;

public interface IWebServiceProcessBeanEngine extends IEngine
{
  IWebServiceProcessBeanInfo getWebServiceProcessBeanInfo(String applicationWebserviceName);
  List<IWebServiceProcessBeanInfo> getWebServiceProcessBeanInfos();
}
