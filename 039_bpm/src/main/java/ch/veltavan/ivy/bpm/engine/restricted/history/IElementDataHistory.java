package ch.veltavan.ivy.bpm.engine.restricted.history;

import java.util.Set;

/**
 * Contains the properties of the process element
 * after the execution of the {@link IProcessElement}.
 */
public interface IElementDataHistory
{

  /**
   * @return The names of data produced by the last execution of an {@link IProcessElement}.
   */
  Set<String> getAttributeNames();

  /**
   * 
   * @param attributeName The name must match one of the strings in {@link #getAttributeNames()}
   * @return An attribute value of an {@link IProcessElement} 
   */
  Object getAttributeValue(String attributeName);
}
