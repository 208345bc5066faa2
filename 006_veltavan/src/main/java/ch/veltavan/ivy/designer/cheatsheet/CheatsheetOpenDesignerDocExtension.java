/*
 * A cheat sheet item extension that shows a help icon label, which opens a designer help page when
 * clicked. handleAttribute receives the page path and builds the click listener only for a
 * non-empty path. createControl then adds the label and attaches that listener, so the attribute
 * must be handled first for the link to work. dispose detaches the listener while the label is
 * still alive.
 */
package ch.veltavan.ivy.designer.cheatsheet;

import ch.veltavan.ivy.designer.util.DesignerHelp;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.AbstractItemExtensionElement;

public class CheatsheetOpenDesignerDocExtension extends AbstractItemExtensionElement
{
  private Label label;
  private Listener helpListener;
  
  public CheatsheetOpenDesignerDocExtension(String attributeName)
  {
    super(attributeName);
  }

  @Override
  public void handleAttribute(String path)
  {
    if(StringUtils.isNotEmpty(path))
    {
      this.helpListener = e -> DesignerHelp.open(path);
    }
  }

  @Override
  public void createControl(Composite composite)
  {
    label = new Label(composite, SWT.NULL);
    label.setBackground(composite.getBackground());
    
    label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_LCL_LINKTO_HELP"));
    // With no path, the icon is still shown but clicking it does nothing.
    if(this.helpListener != null)
    {
      this.label.addListener(SWT.MouseDown, this.helpListener);
    }
  }

  @Override
  public void dispose()
  {
    if(this.label != null && !this.label.isDisposed() && this.helpListener != null)
    {
      this.label.removeListener(SWT.MouseDown, this.helpListener);
    }
  }

}
