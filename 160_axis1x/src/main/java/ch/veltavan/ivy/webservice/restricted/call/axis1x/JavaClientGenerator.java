/*
 * Command-line entry point that generates an Axis 1.x client from a WSDL URL. main takes a WSDL
 * URL, an output directory, a package name and a classpath, and passes them to generateAxisClient.
 * When run without arguments it falls back to built-in defaults with a random package. The work is
 * delegated to WebServiceAxisClientGenerator, which generates, compiles and inspects the client
 * classes, and the configuration it returns is discarded here.
 */
package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import ch.veltavan.io.FileUtil;
import ch.veltavan.util.GuidUtil;

import java.io.File;
import java.io.IOException;

/**
 * This class is used to generate the java client for a web service
 */
public class JavaClientGenerator
{

  /** Creates a new instance of JavaClientGenerator */
  public JavaClientGenerator()
  {

  }

  /**
   * Generate the axis client.
   */
  static void generateAxisClient(String wsdlDocUrl, File outputDir,
                         String packageName, String classPath) throws Exception
  {
	  WebServiceAxisClientGenerator aGenerator = new WebServiceAxisClientGenerator();
	  // With no configuration object and no namespace-to-package file, a fresh configuration is
	  // created and the package name drives the -p option; the output directory must already exist
	  // as a directory or an exception is thrown.
	  aGenerator.generateWebServiceClientClasses(wsdlDocUrl, null, outputDir, packageName, null, classPath);
  }
  
  /**
   * Generates  a random package name that always starts with the word "ws_element"
   */
  protected static String getRandomPackageName()
  {
	  String id = GuidUtil.generateID();
	  // Lowercases only the first character of the id and keeps the rest unchanged.
	  id = id.substring(0,1).toLowerCase() + id.substring(1, id.length()  );
	  // The "a" prefix makes the last package segment start with a letter, whatever the id's first
	  // character is.
	  return "ws_element" + ".a" + id;
  }
  
  /**
   * For testing only
   */
  public static void main(String[] args) throws IOException
  {
    // Any argument at all skips the defaults, so all four positions are then read from args.
    if ((args == null) || (args.length < 1))
    {
      System.out.println("Please execute with parameters!");
      System.out.println("Syntax: JavaClientGenerator %1 %2 %3 %4 ");
      System.out.println(" Where:");
      System.out.println("   %1: fully specified URL of a WSDL file");
      System.out.println("   %2: output dir");
      System.out.println("   %3: package name prefix to use for generated classes (e.g. mytest.wsdl)" );
      System.out.println("   %4: classpath to find Axis files (e.g. \"c:/java/lib/jaxrpc.jar;c:/java/lib/axis.jar\")");
      System.out.println("\n\n Now it will be executed with some default parameters:");
      
      String outputDIR = FileUtil.createTemporaryDirectoryWhichIsDeleteOnExit().getAbsolutePath();
      String wsdlName = "http://www.services.example/ivy/ws/ServiceInterface/ServiceInterface/GetCustomer?wsdl";
      String classPath = "C:/dev/Trunc_4.0/workspace/ch.veltavan.ivy.webservice.execution/lib/axis1.4_patched/jaxrpc.jar;C:/dev/Trunc_4.0/workspace/ch.veltavan.ivy.webservice.execution/lib/axis1.4_patched/axis.jar";
      
      args = new String[]{wsdlName, outputDIR, getRandomPackageName(), classPath};
      
      System.out.println("Classpath: " + classPath );
      System.out.println("WSDL used: " + wsdlName + "\n\n");
    }

    try
    {
      generateAxisClient(args[0], new File(args[1]), args[2], args[3]);
    }
    catch(Exception ex)
    {
      // Failures are only printed, and the program still goes on to report done.
      ex.printStackTrace(System.err);
      System.err.flush();
    }

    System.out.println("\n\n** Done ***********************************\n\n");
    // Exits with status 0 whether or not generation succeeded.
    System.exit(0);
  }
}
