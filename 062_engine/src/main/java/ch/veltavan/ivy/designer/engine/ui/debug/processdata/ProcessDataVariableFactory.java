package ch.veltavan.ivy.designer.engine.ui.debug.processdata;

import ch.veltavan.ivy.project.IIvyProject;

/**
 * Creates the top-level variables of the process data debug tree.
 */
public class ProcessDataVariableFactory {

  private ProcessDataVariableFactory() {
  }

  /**
   * The variable has no parent value, so it cannot be modified; its children can.
   */
  public static IProcessDataVariable createProcessDataVariable(IIvyProject project, String name, String type,
          Object processData) {
    return new ProcessDataVariable(project, null, name, type, processData);
  }
}
