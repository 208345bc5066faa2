/*
 * Holds one palette item for a process element type, with its display texts fixed at construction
 * from the UI information in the default locale. Groups keep these entries sorted by position,
 * then label, and ask each entry whether its type is permitted for a given process kind.
 */
package ch.veltavan.ivy.designer.process.ui.editor.palette.internal;

import ch.veltavan.ivy.components.PermittedElementTypes;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZField;
import ch.veltavan.ivy.designer.process.ui.info.UIInfo;
import ch.veltavan.ivy.designer.process.ui.info.UIInfoFactory;

import java.util.Locale;

@SuppressWarnings("restriction")
class IvyPaletteEntry implements Comparable<IvyPaletteEntry>
{
  private final ZClass elementType;
  private final String label;
  private final String shortDescription;
  private final int position;

  IvyPaletteEntry(int position, ZClass elementType)
  {
    this.position = position;
    this.elementType = elementType;
    // Fails with IllegalArgumentException when no UI information is registered for the type, so an
    // entry never exists without its label texts.
    UIInfo uiInfo = getUiInfo(elementType);
    this.label = makeLabel(uiInfo);
    this.shortDescription = makeShortDescription(uiInfo);
  }

  private static String makeShortDescription(UIInfo uiInfo)
  {
    return uiInfo.getDisplayName(Locale.getDefault()) + ":\n" + uiInfo.getDescription(Locale.getDefault());
  }

  private static String makeLabel(UIInfo uiInfo)
  {
    return uiInfo.getShortName(Locale.getDefault());
  }

  private static UIInfo getUiInfo(ZClass clazz)
  {
    UIInfo uiInfo = UIInfoFactory.getSingleton().getUIInfoFor(clazz);
    if (uiInfo == null)
    {
      throw new IllegalArgumentException("UI information for process element with class name "
              + clazz.getName() + " not found");
    }
    return uiInfo;
  }

  String getShortDescription()
  {
    return this.shortDescription;
  }

  String getLabel()
  {
    return this.label;
  }

  ZField getProcessElementField()
  {
    return elementType.getPrototype();
  }

  boolean isVisibleFor(ProcessKind processKind)
  {
    return PermittedElementTypes.getPermittedElementTypesFor(processKind)
            .isPermitted(elementType);
  }

  @Override
  public int compareTo(IvyPaletteEntry o)
  {
    // Orders by position first, e.g. 100 before 200; only equal positions fall back to String
    // ordering of the short-name labels.
    if (this.position > o.position)
    {
      return +1;
    }
    else if (this.position < o.position)
    {
      return -1;
    }
    else
    {
      return this.label.compareTo(o.label);
    }
  }
}
