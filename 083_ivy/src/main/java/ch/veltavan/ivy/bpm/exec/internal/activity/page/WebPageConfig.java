/*
 * Holds the settings of one web page element. The factory builds it once, and the executors read
 * it: the template to redirect to, the out links the page offers and the permissions the user
 * needs.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.page;

import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.element.value.AccessPermissions;

import java.util.List;

class WebPageConfig
{
  private final String pageTemplatePath;
  /**
   * The order of this list matters. A link's 1-based position here becomes the index of its output
   * name when the page is resumed.
   */
  private final List<RequestPath> processOutLinks;
  private final AccessPermissions accessPermissions;
  
  WebPageConfig(String pageTemplatePath, List<RequestPath> processOutLinks, AccessPermissions accessPermissions)
  {
    this.pageTemplatePath = pageTemplatePath;
    this.processOutLinks = processOutLinks;
    this.accessPermissions = accessPermissions;
  }

  public String getPageTemplatePath()
  {
    return pageTemplatePath;
  }

  public List<RequestPath> getProcessOutLinks()
  {
    return processOutLinks;
  }

  public AccessPermissions getAccessPermissions()
  {
    return accessPermissions;
  }
}
