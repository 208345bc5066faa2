/*
 * Toolbar check box with the 16-pixel language icon that turns all language columns on or off
 * through the handler.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.showlang;

import ch.veltavan.icons.Size;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class ToggleLangColumnsAction extends Action
{
  private final ShowLangHandler showLangHandler;

  public ToggleLangColumnsAction(ShowLangHandler showLangHandler, Device device)
  {
    super("Toggle language columns", IAction.AS_CHECK_BOX);
    this.showLangHandler = showLangHandler;
    Image img = (Image) IconFactory.get(device).getLanguage(Size.SIZE_16);
    setImageDescriptor(ImageDescriptor.createFromImage(img));
    setToolTipText("Show/Hide the language columns");
    // The check state is copied from the handler only here, so later changes to the handler's flag
    // are not pushed back to this action.
    setChecked(showLangHandler.isShowLanguageColumns());
  }

  @Override
  public void run()
  {
    showLangHandler.setShowLanguageColumns(isChecked());
  }

}
