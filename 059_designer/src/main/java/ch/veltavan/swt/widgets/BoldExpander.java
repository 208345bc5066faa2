package ch.veltavan.swt.widgets;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * An expandable section with a twistie and a bold title: the title is set with
 * <code>setText</code>, the content is created with this as parent and set with
 * <code>setClient</code>.
 */
public class BoldExpander extends ExpandableComposite
{
  public BoldExpander(Composite parent, int style)
  {
    super(parent, style, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT);
    setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
  }
}
