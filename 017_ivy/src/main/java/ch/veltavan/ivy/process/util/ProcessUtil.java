package ch.veltavan.ivy.process.util;

import ch.veltavan.commandInOut.CommandWriter;
import ch.veltavan.ivy.components.ZClass;
import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.datawrapper.util.ZObjectCollector;
import ch.veltavan.ivy.process.IProcess;

import java.util.List;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public final class ProcessUtil {

  private ProcessUtil() {
  }

  /**
   * Collects all components of a given ZClass in the whole process.
   * @param subProcess the process where the components are collected. It also collects components declared 
   * in embedded sub-processes.
   * @param zClass the component class which is searched in the process
   * @return a list of {@link ZObject}
   */
  public static List<ZObject> collectZObjects(IProcess subProcess, ZClass zClass) {
    return ZObjectCollector.collect(subProcess, zClass);
  }

  /**
   * Encodes the given string as a token using the {@link CommandWriter}.
   * @param moduleName the string to encode.
   * @param moduleNameBegin whether to add the begin delimiter.
   * @param moduleNameEnd whether to add the end delimiter.
   * @return the encoded token.
   */
  public static String encodeStringToken(String moduleName, boolean moduleNameBegin, boolean moduleNameEnd) {
    // Both flags are passed through unchanged to CommandWriter.
    return CommandWriter.encodeStringToken(moduleName, moduleNameBegin, moduleNameEnd);
  }
}
