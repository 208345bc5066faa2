package ch.veltavan.ivy.jsf.bean.info;

import ch.veltavan.ivy.Advisor;

import javax.faces.bean.ManagedBean;

@ManagedBean(name = "ivyAdvisor")
public class AdvisorBean
{

  public AdvisorBean()
  {
  }

  public String getApplicationName()
  {
    return getAdvisor().getApplicationName();
  }

  public boolean isReleaseCandidate()
  {
    return getAdvisor().isReleaseCandidate();
  }

  public String getBuildVersion()
  {
    String buildVersion = isReleaseCandidate() ? " RC-" : " ";
    // Gives " RC-" followed by the version for a release candidate, otherwise a single space
    // followed by the version.
    return buildVersion + Advisor.instance().getVersion();
  }

  public String getVersion()
  {
    return getAdvisor().getVersion().toString();
  }

  public String getVersionShort()
  {
    return getAdvisor().getVersion().getVersionString(2, 0);
  }

  public String getCopyrightHtml()
  {
    return getAdvisor().getCopyrightHtml();
  }

  public Advisor getAdvisor()
  {
    return Advisor.instance();
  }
}
