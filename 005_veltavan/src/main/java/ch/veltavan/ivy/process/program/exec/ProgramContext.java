package ch.veltavan.ivy.process.program.exec;

import ch.veltavan.api.Experimental;
import ch.veltavan.api.extension.ExtensionAPI;
import ch.veltavan.ivy.process.program.element.ProgramElementInfo;
import ch.veltavan.ivy.process.program.script.ScriptingService;

/**
 * Passed to each execute call. It bundles element info, configuration and the case's scripting
 * service, so an execution needs no other lookup.
 */
@ExtensionAPI
@Experimental
public interface ProgramContext {

  /**
   * Information about the current program element.
   *
   * @return Info of the associated {@link ProgramElement}
   */
  ProgramElementInfo element();

  /**
   * Get the program element configuration as defined in the UI.
   *
   * @return current config
   */
  ProgramConfig config();

  /**
   * Script and macro expander service of the current case.
   *
   * @return engine
   */
  ScriptingService script();

}
