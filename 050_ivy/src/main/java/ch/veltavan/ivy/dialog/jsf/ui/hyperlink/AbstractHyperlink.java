/*
 * Holds a label and a link region for a hyperlink and leaves open() to subclasses. The same label
 * is returned both as the type label and as the hyperlink text.
 */
package ch.veltavan.ivy.dialog.jsf.ui.hyperlink;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public abstract class AbstractHyperlink implements IHyperlink
{
  private final String label;
  private final IRegion linkRegion;

  public AbstractHyperlink(String label, IRegion linkRegion)
  {
    this.label = label;
    this.linkRegion = linkRegion;
  }

  @Override
  public IRegion getHyperlinkRegion()
  {
    return linkRegion;
  }

  @Override
  public String getTypeLabel()
  {
    return label;
  }

  @Override
  public String getHyperlinkText()
  {
    return label;
  }

}
