package ch.veltavan.ivy.awtGuiComponents.cm;

import ch.veltavan.ivy.cm.ContentObject;

/**
 * ContentObject has been selected by double click.
 */
public interface IContentObjectSelectedListener
{
  public void contentObjectSelected(ContentObject contentObject);
}
