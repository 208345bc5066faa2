/*
 * Serializable bean that holds a page element's pId, its name and whether its page archive is
 * enabled.
 */
package ch.veltavan.ivy.deployment.internal.updownload;

import java.io.Serializable;

public class PageElementConfig implements Serializable
{
  private String pId;
  private String name;
  private boolean pageArchiveEnabled;

  /**
   * Delegates to the full constructor, so a bean filled through setters starts with a null pId and
   * name and with the archive flag off.
   */
  public PageElementConfig()
  {
    this(null, null, false);
  }

  public PageElementConfig(String _pId, String _name, boolean _isPageArchivedEnabled)
  {
    this.pId = _pId;
    this.name = _name;
    this.pageArchiveEnabled = _isPageArchivedEnabled;
  }

  public String getPid()
  {
    return this.pId;
  }

  public void setpId(String pId) {
    this.pId = pId;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String _name)
  {
    this.name = _name;
  }
  
  public boolean isPageArchiveEnabled()
  {
    return pageArchiveEnabled;
  }

  public void setPageArchiveEnabled(boolean _pageArchiveEnabled)
  {
    pageArchiveEnabled = _pageArchiveEnabled;
  }
  
}
