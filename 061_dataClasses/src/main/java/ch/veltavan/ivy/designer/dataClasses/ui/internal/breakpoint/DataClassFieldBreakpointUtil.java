/*
 * Static helpers that find, toggle and remove data class field breakpoints and pick the field
 * icon. A breakpoint is found by scanning markers of the field breakpoint type on the data class
 * storage and matching their field name attribute. The matching marker is then mapped to its
 * registered breakpoint through the Eclipse breakpoint manager. Removal deletes the registered
 * breakpoint when there is one, and otherwise only the marker. Both icons are created once when
 * the class loads and are shared by every call.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.breakpoint;

import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.swt.icons.DecoratedIcon;
import ch.veltavan.swt.icons.IconDescriptorFactory;
import ch.veltavan.swt.icons.IconFactory;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.swt.graphics.Image;

@SuppressWarnings("restriction")
public class DataClassFieldBreakpointUtil
{
  private final static Image ATTRIBUTE_ICON = IconFactory.get().getAttribute16();
  /**
   * Attribute icon with a write overlay in the lower right corner, shown for fields that carry a
   * breakpoint.
   */
  private final static Image ATTRIBUTE_ICON_WITH_BREAKPOINT = new DecoratedIcon(
          IconDescriptorFactory.SINGLETON.getAttribute16(),
          IconDescriptorFactory.SINGLETON.getWrite8(),
          DecoratedIcon.Location.LOWER_RIGHT).createImage();

  private DataClassFieldBreakpointUtil()
  {
  }

  /**
   * Returns null when no marker matches, and also when a marker exists but is not registered with
   * the breakpoint manager.
   */
  public static DataClassFieldBreakpoint getBreakpoint(IDataClassField dataClassField)
  {
    IMarker breakpointMarker = getBreakpointMarker(dataClassField);
    if(breakpointMarker == null)
    {
      return null;
    }
    return (DataClassFieldBreakpoint)DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(breakpointMarker);
  }

  /**
   * Toggles on the registered breakpoint, not on the marker alone.
   */
  public static void toggleBreakpoint(IDataClassField field)
  {
    if(getBreakpoint(field) == null)
    {
      DataClassFieldBreakpoint.createBreakpoint(field);
    }
    else
    {
      removeBreakpoint(field);
    }
  }

  public static void removeBreakpoint(IDataClassField dataClassField)
  {
    IMarker breakpointMarker = getBreakpointMarker(dataClassField);
    if(breakpointMarker != null)
    {
      removeBreakpoint(breakpointMarker);
    }
  }

  /**
   * Removes breakpoints whose stored field name no longer resolves. For example, after a field is
   * renamed from amount to total, the marker still names amount, getField returns null, and the
   * marker is deleted.
   */
  public static void removeBreakpointsOfUnknownField(IDataClass dataClass) {
    try {
      for (IMarker marker : getBreakpointMarkers(dataClass))
      {
        IDataClassField field = dataClass.getField(marker.getAttribute(DataClassFieldBreakpoint.FIELD_NAME_ATTRIBUTE_NAME, ""));
        if (field == null) {
          removeBreakpoint(marker);
        }
      }
    }
    catch (CoreException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Linear scan returning the first marker whose field name attribute equals the field's name;
   * null if none matches.
   */
  private static IMarker getBreakpointMarker(IDataClassField dataClassField)
  {
    try
    {
      for (IMarker marker : getBreakpointMarkers(dataClassField.getDataClass()))
      {
        if(dataClassField.getName().equals(marker.getAttribute(DataClassFieldBreakpoint.FIELD_NAME_ATTRIBUTE_NAME, "")))
        {
          return marker;
        }
      }
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
    return null;
  }

  private static IMarker[] getBreakpointMarkers(IDataClass dataClass) throws CoreException
  {
    // Searches the storage and all its descendants and includes subtypes of the marker type.
    return dataClass.getStorage().findMarkers(DataClassFieldBreakpoint.MARKER, true, IResource.DEPTH_INFINITE);
  }


  /**
   * A registered breakpoint is deleted through the breakpoint object so the manager drops it as
   * well. A marker with no registered breakpoint is deleted directly so it does not linger.
   */
  private static void removeBreakpoint(IMarker marker)
  {
    try
    {
      IBreakpoint breakpoint = DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
      if(breakpoint != null)
      {
        breakpoint.delete();
      }
      else
      {
        marker.delete();
      }
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Returns the attribute icon, decorated with a write marker if there is already a
   * {@link DataClassFieldBreakpoint} for the given {@link IDataClassField}.
   */
  public static Image getAttributeIcon(IDataClassField dataClassField)
  {
    DataClassFieldBreakpoint breakpoint = getBreakpoint(dataClassField);
    if(breakpoint != null)
    {
      return ATTRIBUTE_ICON_WITH_BREAKPOINT;
    }
    return ATTRIBUTE_ICON;
  }

}
