/*
 * Builds an Axis2 code generation engine from parsed WSDL2Java command line options. The options
 * are loaded into a new configuration before the superclass constructor runs, so the engine starts
 * with a complete configuration.
 */
package ch.veltavan.ivy.webservice.internal.call.axis2.patched;

import org.apache.axis2.util.CommandLineOptionParser;
import org.apache.axis2.wsdl.codegen.CodeGenConfiguration;
import org.apache.axis2.wsdl.codegen.CodeGenerationEngine;
import org.apache.axis2.wsdl.codegen.CodeGenerationException;
import org.apache.axis2.wsdl.codegen.CodegenConfigLoader;

/**
 * The Axis2 code generation engine, configured from WSDL2Java command line options.
 */
public class CodeGenerationEnginePatched extends CodeGenerationEngine
{
  public CodeGenerationEnginePatched(CommandLineOptionParser parser) throws CodeGenerationException
  {
    // A constructor can run no statements before super, so the configuration is built in a static
    // helper whose result is passed straight up.
    super(toConfiguration(parser));
  }

  @SuppressWarnings("unchecked")
  private static CodeGenConfiguration toConfiguration(CommandLineOptionParser parser) throws CodeGenerationException
  {
    CodeGenConfiguration configuration = new CodeGenConfiguration();
    // The loader fills the empty configuration from the whole option map of the parser.
    CodegenConfigLoader.loadConfig(configuration, parser.getAllOptions());
    return configuration;
  }
}
