/*
 * Defines a debug breakpoint that suspends ivy script execution when a given data class field is
 * set. Its state lives in a workspace marker on the data class storage, which holds the breakpoint
 * id and the field name. The field name and data class name are read back from that marker
 * whenever they are needed. createBreakpoint first asks DataClassFieldBreakpointUtil for an
 * existing breakpoint. Otherwise it creates the marker and registers with the Eclipse breakpoint
 * manager in one workspace operation. The ivy script break strategy is built lazily from the
 * marker data and then cached.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.breakpoint;

import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakStrategy;
import ch.veltavan.ivy.scripting.breakpoint.IIvyScriptBreakpoint;
import ch.veltavan.ivy.scripting.breakpoint.IvyScriptBreakStrategyFactory;
import ch.veltavan.ivy.scripting.dataclass.DataClassNavigationUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassField;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.Breakpoint;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IWatchpoint;

@SuppressWarnings("restriction")
public class DataClassFieldBreakpoint extends Breakpoint implements IWatchpoint, IIvyScriptBreakpoint
{
  /**
   * Stored in the marker's IBreakpoint.ID attribute so the debug framework can tie the marker to
   * this breakpoint type.
   */
  static final String BREAKPOINT_ID = "ch.veltavan.ivy.designer.dataClasses.ui.dataClassFieldBreakpoint";
  /**
   * Marker type created on the data class storage; DataClassFieldBreakpointUtil finds existing
   * breakpoints by searching for markers of this type.
   */
  static final String MARKER = "ch.veltavan.ivy.designer.dataClasses.ui.dataClassFieldBreakpointMarker";
  /**
   * Marker attribute holding the field name; it is the only per-field data, so every lookup
   * compares field names against it.
   */
  static final String FIELD_NAME_ATTRIBUTE_NAME = "fieldName";

  /**
   * Built on the first getIvyScriptBreakStrategy call from the data class and field names at that
   * moment, and not recomputed afterwards.
   */
  private IIvyScriptBreakStrategy ivyScriptBreakStrategy;

  /**
   * Returning the already registered breakpoint means repeated calls for one field yield a single
   * marker rather than duplicates.
   */
  public static DataClassFieldBreakpoint createBreakpoint(final IDataClassField dataClassField)
  {
    DataClassFieldBreakpoint existingBreakpoint = DataClassFieldBreakpointUtil.getBreakpoint(dataClassField);
    if(existingBreakpoint != null)
    {
      return existingBreakpoint;
    }

    DataClassFieldBreakpoint breakpoint = new DataClassFieldBreakpoint();
    breakpoint.setup(dataClassField);
    return breakpoint;
  }

  private void setup(final IDataClassField dataClassField)
  {
    try
    {
      // Marker creation, attribute writes and registration run as one workspace operation scoped
      // to the data class resource with AVOID_UPDATE, so resource listeners see one batched change
      // instead of one per step.
      ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable()
      {
        @Override
        public void run(IProgressMonitor _monitor) throws CoreException
        {
          // The marker must be set first, because ensureMarker below throws when the breakpoint
          // has no marker yet.
          setMarker(dataClassField.getDataClass().getStorage().createMarker(MARKER));
          ensureMarker().setAttribute(IBreakpoint.ID, BREAKPOINT_ID);
          ensureMarker().setAttribute(FIELD_NAME_ATTRIBUTE_NAME, dataClassField.getName());
          // Registration comes after the attributes are written, so listeners such as
          // DataClassFieldBreakpointSynchronizer can already read the field name when notified.
          DebugPlugin.getDefault().getBreakpointManager().addBreakpoint(DataClassFieldBreakpoint.this);
          setEnabled(true);
          setPersisted(true);
        }
      },
      dataClassField.getDataClass().getResource(),
      IWorkspace.AVOID_UPDATE,
      null);
    }
    catch (CoreException ex)
    {
      // Wraps the checked workspace failure so createBreakpoint needs no throws clause.
      throw new IvyRuntimeException(ex);
    }

  }

  @Override
  public String getModelIdentifier()
  {
    return "ch.veltavan.ivy.debug.model";
  }

  public String getFieldName()
  {
    try
    {
      // Returns an empty string when the marker has no field name attribute.
      return ensureMarker().getAttribute(FIELD_NAME_ATTRIBUTE_NAME, "");
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  @Override
  public IIvyScriptBreakStrategy getIvyScriptBreakStrategy()
  {
    if (ivyScriptBreakStrategy == null)
    {
      ivyScriptBreakStrategy = IvyScriptBreakStrategyFactory.createSetFieldBreakpoint(getDataClassName(), getFieldName());
    }
    return ivyScriptBreakStrategy;
  }

  /**
   * Loads the data class from the marker's resource on every call; a load failure or a null result
   * both become IllegalStateException.
   */
  private String getDataClassName() {
    try {
      IDataClass dataClass = DataClassNavigationUtil.getDataClass(getMarker().getResource());
      if (dataClass == null) {
        throw new IllegalStateException(
            "There is a breakpoint on a IDataClass resource, but the IDataClass could not be loaded.");
      }
      return dataClass.getName();
    }
    catch (ResourceDataModelException e) {
      throw new IllegalStateException("Could not create ivy script breakpoint");
    }
  }

  /*
   *********************************** IWatchpoint ***********************************
   */

  @Override
  public boolean isAccess() throws CoreException
  {
    // The watchpoint kind is fixed to modification only: isAccess is false, isModification is
    // true, and both setters throw.
    return false;
  }

  @Override
  public void setAccess(boolean access) throws CoreException
  {
    throw new UnsupportedOperationException("this method is not supported");
  }

  @Override
  public boolean isModification() throws CoreException
  {
    return true;
  }

  @Override
  public void setModification(boolean modification) throws CoreException
  {
    throw new UnsupportedOperationException("this method is not supported");
  }

  @Override
  public boolean supportsAccess()
  {
    return false;
  }

  @Override
  public boolean supportsModification()
  {
    return false;
  }

  @Override
  public String getDescription()
  {
    // For a data class named Order with field amount this yields "Breaks on value change of field
    // Order.amount"; each call reloads the data class.
    return "Breaks on value change of field "+getDataClassName()+"."+getFieldName() ;
  }

  @Override
  public boolean isActive()
  {
    try
    {
      // Active simply mirrors the enabled flag stored on the marker.
      return isEnabled();
    }
    catch (CoreException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }
}
