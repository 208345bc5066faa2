/*
 * Persistent flag column for entity class fields. It draws a checked or unchecked checkbox image
 * depending on the PERSISTENT modifier and shows no text. The base class still provides tooltips
 * for persistent validation kinds.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.editor.labelProviders;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldModifier;
import ch.veltavan.ivy.scripting.dataclass.DataClassFieldValidationKind;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.swt.icons.IconFactory;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PersistentColumnLabelProvider extends EntityClassColumnLabelProvider
{
  
  public PersistentColumnLabelProvider(Display display)
  {
    super(display, DataClassFieldValidationKind.getPersistentKinds());
  }

  /**
   * Overriding getImage replaces the base error icon, so persistent validation errors appear only
   * in the tooltip.
   */
  @Override
  public Image getImage(Object element)
  {
    IDataClassField field = (IDataClassField)element;
    if (field.hasModifier(DataClassFieldModifier.PERSISTENT))
    {
      // The icons come from IconFactory.get() without a display, unlike the base class's error
      // icon.
      return (Image)IconFactory.get().getCheckBoxChecked(Size.SIZE_16);
    }
    return (Image)IconFactory.get().getCheckBoxUnchecked(Size.SIZE_16);
  }
  
  /**
   * Because the text is empty, the inherited tooltip is also empty when there is no persistent
   * validation error.
   */
  @Override
  public String getText(Object element)
  {
    //there is an icon for that, so there is no text here.
    return "";
  }
}
