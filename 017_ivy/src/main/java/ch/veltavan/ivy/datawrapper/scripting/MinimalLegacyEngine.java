package ch.veltavan.ivy.datawrapper.scripting;

import ch.veltavan.ivy.workflow.TaskUpdateDefinition;

/**
 * A minimal scripting engine interface.
 */
public interface MinimalLegacyEngine {
  /**
   * Replaces every occurence of a macro in specified expression with
   * the corresponding result of evaluating the macro. If <code>expression</code>
   * does not contain a macro, the <code>expression</code> is returned as it is.
   * @param expression - the string expression in which macros are expanded
   * @return The static expression containing no macros
   */
  String expandMacros(String expression);
  
  /**
   * @param taskUpdateDefinition (all members that are <code>null</code> will not be set)
   */
  void updateCurrentTask(TaskUpdateDefinition taskUpdateDefinition);
}
