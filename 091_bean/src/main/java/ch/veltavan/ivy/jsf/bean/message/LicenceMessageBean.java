/*
 * JSF bean feeding the licence notification. It lists licence events not yet sent, formats dates,
 * reports the licensed host name, and builds the cockpit dashboard URL from the request's context
 * path.
 */
package ch.veltavan.ivy.jsf.bean.message;

import ch.veltavan.licence.LicenceEvent;
import ch.veltavan.licence.LicenceEventManager;
import ch.veltavan.licence.SystemLicence;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

@ManagedBean(name = "ivyLicenceMessageBean")
public class LicenceMessageBean
{

  public List<LicenceEvent> getUnsetLicenceEvents()
  {
     return LicenceEventManager.getInstance().getUnsentLicenceEvents();
  }

  public String formatDate(Date date)
  {
    // Uses short date and time styles in the JVM default locale, since no locale is passed.
    var dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    return dateFormat.format(date);
  }

  public String getEngineInfo()
  {
    return SystemLicence.getParam("host.name");
  }

  public String getBaseUrl()
  {
    var request = (HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest();
    return request.getContextPath();
  }

  public String getCockpitUrl()
  {
    // Appends the fixed dashboard view path to the request's context path.
    return getBaseUrl()+"/faces/view/system/engine-cockpit$1/dashboard.xhtml";
  }

}
