package ch.veltavan.ivy.process.model.simpl;

import ch.veltavan.ivy.process.model.element.activity.WebPage;

/**
 * Web page activity with no properties beyond its base node.
 */
public class WebPageS extends NodeS implements WebPage
{

  public WebPageS(ProcessNode node)
  {
    super(node);
  }

}
