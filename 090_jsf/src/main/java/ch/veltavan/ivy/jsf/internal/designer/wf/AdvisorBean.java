package ch.veltavan.ivy.jsf.internal.designer.wf;

import ch.veltavan.ivy.Advisor;

import javax.faces.bean.ManagedBean;

@SuppressWarnings("restriction")
@ManagedBean(name="advisor")
public class AdvisorBean
{

  public String getApplicationName()
  {
    return getAdvisor().getApplicationName();
  }

  public String getVersion()
  {
    return getAdvisor().getVersion().toString();
  }

  public String getCopyrightHtml()
  {
    return getAdvisor().getCopyrightHtml();
  }
  
  private Advisor getAdvisor()
  {
    return Advisor.getAdvisor();
  }

}
