package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import org.eclipse.debug.core.DebugException;

/**
 * A value in the process data debug tree. These methods stand in for the JDI value API, so the
 * debug view can show the value as text and expand it into child variables.
 */
@SuppressWarnings("restriction")
public interface IProcessDataValue {

  /**
   * Return the reference type name (instead of Reference type of JDI)
   * @return reference type name
   */
  public String getReferenceTypeName();

  /**
   * Return the value string (instead of {@link com.sun.jdi.StringReference} and value of JDI)
   * @return value string
   * @throws DebugException
   */
  public String getValueString() throws DebugException;

  /**
   * Returns whether the process data value is allocated.
   * @return true, if the value is allocated
   */
  public boolean isAllocated();

  /**
   * Return the variables (instead of variables of JDI)
   * @return variables
   */
  public IProcessDataVariable[] getVariables();

  /**
   * Whether the IProcessDataValue has variables
   * @return true, if it has variables
   */
  public boolean hasVariables();

  /**
   * Return the process data
   * @return process data
   */
  public Object getProcessData();
}
