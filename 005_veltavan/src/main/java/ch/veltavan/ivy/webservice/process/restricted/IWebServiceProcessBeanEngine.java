package ch.veltavan.ivy.webservice.process.restricted;

import ch.veltavan.ivy.application.project.service.ProjectService;

import java.util.List;

public interface IWebServiceProcessBeanEngine extends ProjectService
{
  IWebServiceProcessBeanInfo getWebServiceProcessBeanInfo(String applicationWebserviceName);
  List<IWebServiceProcessBeanInfo> getWebServiceProcessBeanInfos();
}
