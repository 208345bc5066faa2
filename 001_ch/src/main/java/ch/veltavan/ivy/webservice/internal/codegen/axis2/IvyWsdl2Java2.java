package ch.veltavan.ivy.webservice.internal.codegen.axis2;

import ch.veltavan.io.FileUtil;
import ch.veltavan.ivy.webservice.internal.call.axis2.patched.CodeGenerationEnginePatched;
import ch.veltavan.log.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.axis2.util.CommandLineOptionParser;
import org.apache.axis2.wsdl.codegen.CodeGenConfiguration;

/**
 * Wraps the patched Axis2 code generation engine. ivyRun must be called before either getter,
 * because until then the engine field is null and both getters would throw NullPointerException.
 */
public class IvyWsdl2Java2
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyWsdl2Java2.class);
  //holds the code generation engine.
  CodeGenerationEnginePatched fCodeGenerationEngine = null;
  
  // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  // +                           PUBLIC SECTION OF IVY-WSDL2JAVA                                        +
  // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
  
  /**
   * Getter method for code generation configuration.
   * @return CodeGenerationConfiguration for actual codegeneration.
   * @exclude
   */
  public CodeGenConfiguration getGeneratedConfiguration()
  {
    // Reports the configuration of the most recent ivyRun, since each run replaces the engine.
    return fCodeGenerationEngine.getConfiguration();
  }

  
  /**
   * Provides a list of all generated java files.
   * @return List of java files.
   * @throws Exception
   * @exclude
   */
  public synchronized List<File> getGeneratedJavaFiles() throws Exception
  {
	  // The output location must be an existing directory. A plain file or a missing path is
	  // logged and rejected with IllegalArgumentException.
	  File outputLoc = fCodeGenerationEngine.getConfiguration().getOutputLocation();
	  if (!outputLoc.isDirectory()) 
	  {
		  String errMsg = "WSDL file generation Output in not a folder! ";
		  LOGGER.error(errMsg + " {0}", outputLoc);
		  throw new IllegalArgumentException(errMsg + outputLoc);
	  }
	    
    //recursive call to scan all folder for real java files.
	  List<File> allFiles = new LinkedList<File>();
	  FileUtil.getAllFilesOnly(outputLoc, allFiles);
	  return allFiles;
  }


  /**
   * Runs the code generation with the given command line arguments.
   * @param args
   * @throws Exception
   * @exclude
   */
  public synchronized void ivyRun(String[] args) throws Exception
  {
    CommandLineOptionParser commandLineOptionParser = new CommandLineOptionParser(args);
    // A new engine is built per run, so a later run discards the previous result. Both methods are
    // synchronized so a listing never reads the field while a run is replacing it.
    fCodeGenerationEngine = new CodeGenerationEnginePatched(commandLineOptionParser);
    fCodeGenerationEngine.generate(); //main generation command
  }  
}
