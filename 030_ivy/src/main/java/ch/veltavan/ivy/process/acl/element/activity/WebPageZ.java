package ch.veltavan.ivy.process.acl.element.activity;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.process.acl.element.ProcessElementZ;
import ch.veltavan.ivy.process.model.element.activity.WebPage;

/**
 * Web page element with nothing beyond what ProcessElementZ provides.
 */
public class WebPageZ extends ProcessElementZ implements WebPage
{

  public WebPageZ(ZObject legacyZObject)
  {
    super(legacyZObject);
  }

}
