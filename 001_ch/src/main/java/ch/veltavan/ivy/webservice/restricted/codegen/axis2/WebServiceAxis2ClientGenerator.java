package ch.veltavan.ivy.webservice.restricted.codegen.axis2;

import ch.veltavan.classloader.AdaptiveClassLoader;
import ch.veltavan.io.FileUtil;
import ch.veltavan.io.FilenameUtils;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.internal.codegen.axis2.IvyWsdl2Java2;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.apache.axis2.description.AxisService;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * Generates Axis2 client sources from a WSDL, compiles them into the output directory and fills a
 * WebServiceConfigGeneration with the package, service, ports, stubs and operations it finds.
 */
public class WebServiceAxis2ClientGenerator
{
  /**
   * Same value as Modifier.PUBLIC. It is compared with ==, so only methods whose modifiers are
   * exactly public qualify. Public static, final or synchronized methods are skipped.
   */
  private static final int METHOD_IS_PUBLIC = 1;
  private static final Logger fLogger = Logger.getLogger(WebServiceAxis2ClientGenerator.class);

  /**
   *
   * @param urlOfTheServiceDefinition file path or URL of the existing WSDL file to use
   * @param outputDir Path of dir where the generate files shall be stored,
   * @param nameSpaceMapping Namespace mapping to be applied eventually
   * @return interpreted wsdl2java object
   * @throws Exception
   */
  private static synchronized IvyWsdl2Java2 generateJavaFiles(String urlOfTheServiceDefinition, String outputDir, String nameSpaceMapping) throws Exception
  {
    IvyWsdl2Java2 wsdl2Java = new IvyWsdl2Java2();

    //Prepare Wsdl2Java runner
    String[] toolArgs;
    // A null or empty mapping leaves out the whole "-ns2p" argument pair.
    if(nameSpaceMapping != null && nameSpaceMapping.length() > 0)
    {
      toolArgs = new String[]{
        "-uri", urlOfTheServiceDefinition, "-o", outputDir, "-ns2p", nameSpaceMapping, "-u", "-g", "-ap", "-s", "-f"
      };
    }
    else
    {
      toolArgs = new String[]{
        "-uri", urlOfTheServiceDefinition, "-o", outputDir, "-u", "-g", "-ap", "-s", "-f"
      };
    }

    wsdl2Java.ivyRun(toolArgs);
  
    return wsdl2Java;
  }

  /**
   * Generates .java files and java class by the given wsdl.
   * Notice: in order that instantiation of generated classes is working
   * Class loader of caller must be be also loader of AxisService class
   * @param wsdlUrl file path or URL of the existing WSDL file to use
   * @param configurationObjToUse if null new object will be created and returned, else only completed and returned
   * @param outputDir Path of dir where the generate files shall be stored,
   * @param nameSpaceMapping Namespace mapping to be applied eventually
   * @param javaClassPath class path used to compile the generated sources
   * @return Configuration object of generated code
   * @throws Exception
   */
  public static synchronized WebServiceConfigGeneration generateWebServiceClientClasses(String wsdlUrl, WebServiceConfigGeneration configurationObjToUse, File outputDir, String nameSpaceMapping, String javaClassPath) throws Exception
  {
    // Anything other than an existing directory falls through to the exception at the end.
    if(outputDir.exists() && outputDir.isDirectory())
    {
      if(configurationObjToUse == null)
      {
        configurationObjToUse = new WebServiceConfigGeneration();
      }
        // Saved so that both finally blocks can restore the caller's context loader, even when
        // generation or inspection throws.
        final ClassLoader oldOne = Thread.currentThread().getContextClassLoader();
        IvyWsdl2Java2 ivyWsdl2Java;
        try
        {
          //see javadoc
          final ClassLoader ourOne = AxisService.class.getClassLoader();
          Thread.currentThread().setContextClassLoader(ourOne);
          // generate java files
          ivyWsdl2Java = generateJavaFiles(wsdlUrl, outputDir.toString(), nameSpaceMapping);
            }
            finally
            {
              Thread.currentThread().setContextClassLoader(oldOne);
            }
    //Create list of File.toString for each java file generated
    List<File> generatedFileList = ivyWsdl2Java.getGeneratedJavaFiles();

    // Each generated file is read, deleted and written back in the platform default charset. A
    // matching .class file is removed so an earlier compile result is not left in its place.
    for(Iterator<File> it = generatedFileList.iterator(); it.hasNext(); )
      {
        String generatedFileName = it.next().toString();
        File javaFile = new File(generatedFileName);

        // read old content
        String javaFileContent = FileUtils.readFileToString(javaFile, Charset.defaultCharset());

        // delete old file, write new content
        if(javaFile.exists())
        {
          javaFile.delete();
        }
        
        FileUtils.writeStringToFile(javaFile, javaFileContent, Charset.defaultCharset());

        if(generatedFileName.toLowerCase().endsWith(".java"))
        {
      	  // Cuts the five characters of ".java", e.g. "a/FooStub.java" becomes "a/FooStub.class".
      	  // The check ignores case, so ".JAVA" is cut the same way.
      	  File classFile = new File(generatedFileName.substring(0, generatedFileName.length() - 5) + ".class");
      	  if(classFile.exists())
      	  {
       	    classFile.delete();
      	  }
        }
      }

    // On Windows, names containing spaces get quoted. Backslashes become slashes on every OS.
    List<String> javaSourceFiles = generatedFileList.stream().map(file -> quoteFileNameIfNecessary(file.toString()))
            .collect(Collectors.toList());
    compile(javaClassPath, outputDir, javaSourceFiles);

      String pckName = ivyWsdl2Java.getGeneratedConfiguration().getPackageName();
      configurationObjToUse.setAxisPackagename(pckName);

      // Built while the package name is still known, because the corrections below clear it. E.g.
      // "org.tempuri" + "." + "MyService" gives "org.tempuri.MyService".
      String serviceClassName = pckName + '.' + ivyWsdl2Java.getGeneratedConfiguration().getAxisService().getName();
      configurationObjToUse.setAxisServiceClassname(serviceClassName);

      String serviceName = ivyWsdl2Java.getGeneratedConfiguration().getAxisService().getName();
      configurationObjToUse.setWsdlWebserviceName(serviceName);

      //Configuration corrections
      configurationObjToUse.setAxisLocatorClassname("");
      configurationObjToUse.setAxisPackagename(null);
      // Cleared so a reused configuration object keeps no ports from an earlier run. Ports and
      // stub class names are parallel lists, matched by index.
      configurationObjToUse.getAxisPortLists().clear();
      configurationObjToUse.getAxisStubClassnameLists().clear();


      //  Collect ports, stub classes and operations of every generated service.
      //  The collected list might contain more items, even when you deploy only one
      //  remote WS.
      try
      {
          final ClassLoader ourOne = AxisService.class.getClassLoader();
          // Set again because the first finally block already restored the caller's loader.
          Thread.currentThread().setContextClassLoader(ourOne);
        for(Object axisServicePiece : ivyWsdl2Java.getGeneratedConfiguration().getAxisServices())
        {
          if(axisServicePiece instanceof AxisService)
          {
              AxisService axisServ = (AxisService) axisServicePiece;
              Map<?,?> allEndPointsSET = axisServ.getEndpoints();//gets the whole set of ports on a service
              Map.Entry<?, ?>[] allEndPoints = allEndPointsSET.entrySet().toArray(new Map.Entry[allEndPointsSET.size()] );

                for(Map.Entry<?, ?> oneEndpoint : allEndPoints )
                {
                  String portKey = oneEndpoint.getKey().toString(); 
                  String stubClassName;
                  
                  //create stub class name
                  if(allEndPoints.length > 1)
                  {
                      //e.g. org.tempuri.MyServicePortSoapStub
                	  stubClassName = serviceClassName + portKey + "Stub";
                  }
                  else
                  {
                      //e.g. org.tempuri.MyServiceStub
                	  stubClassName = serviceClassName + "Stub";
                  }
                  
                  // Throws InvalidParameterException when the stub source is missing, which ends
                  // the whole loop.
                  String realStubClassName = getRealStubClassname(outputDir, stubClassName);
                  configurationObjToUse.getAxisPortLists().add(portKey);
                  configurationObjToUse.getAxisStubClassnameLists().add(realStubClassName);
                  //Now Get the public operations of the Stubclass and declare them with their dedicated modifications
                  getTypeDetailsOfOperation(configurationObjToUse, outputDir, realStubClassName, portKey);
                }
          }
          else
          {
              // Entries that are not an AxisService are logged and skipped.
              fLogger.error("Could not interpret generated Web service!");
          }
         }
      }
      finally
      {
        //see javadoc
        Thread.currentThread().setContextClassLoader(oldOne);
      }
        

      return configurationObjToUse;
    }
    
    String errMsg = "The specified output directory doesn't exist !";
    // With assertions enabled this raises an AssertionError that includes the path. Otherwise the
    // plain Exception below is thrown, without the path.
    assert(false) : errMsg + outputDir.toString();
    throw new Exception(errMsg);
  }

  /**
   * Class files go into outputDirectory, the same directory the stub class loader reads from in
   * getTypeDetailsOfOperation.
   */
  public static void compile(String classPath, File outputDirectory, List<String> javaSourceFiles) 
  {
    JdtCompiler.JdtCompilerArguments arguments = JdtCompiler.JdtCompilerArguments.Builder.create()
        .setClassPath(classPath)
        .setOutputDirectory(outputDirectory.getAbsolutePath())
        .setJavaSourceFiles(javaSourceFiles)
        .build();
    
    JdtCompiler.compile("Compile Axis 2 java source files", arguments);
  }
  
  /**
   * Get real java stubclassname, prefixed with it's packagename
   * @param compilerSrcOurputDir dir of generated code
   * @param stubClassName class name of stub (e.g. ....MyServicePortSoapStub)
   * @return the correct name ;-)
   * @throws IOException
   */
  private static String getRealStubClassname(File compilerSrcOurputDir, String stubClassName) throws IOException
  {
    // E.g. "org.tempuri.MyServiceStub" maps to "<outputDir>/org/tempuri/MyServiceStub.java".
    String stubClassFileName=compilerSrcOurputDir.getAbsolutePath()+"/"+stubClassName.replace('.', '/')+".java";

    // correct the classname to the real one
    File tmpRefer = new File(stubClassFileName);
    
    if((!tmpRefer.exists()))
    {
      throw new InvalidParameterException("Not existing Stub: " + stubClassFileName);
    }

    // The package comes from the stub's directory relative to the output dir, so it follows the
    // file layout on disk.
    String relativePackagePath = FileUtil.getRelativePath(compilerSrcOurputDir, tmpRefer.getParentFile());

    // clean up: cut '/' on end
    if(relativePackagePath.endsWith("/"))
    {
        relativePackagePath = relativePackagePath.substring(0, relativePackagePath.length()-1);
    }

    // prepare filename, replace all '/' with '.'
    String universalPackagePath = relativePackagePath.replace('\\', '/');
    // The canonical file name gives the spelling as stored on disk. On a file system that ignores
    // case, this can differ in case from the name built above.
    String realStubClassName = universalPackagePath.replace('/', '.') + "." + FilenameUtils.getFileNameWithoutExtension(tmpRefer.getCanonicalFile().getName());
    return realStubClassName;
  }

  /**
   * Loads the compiled stub class and registers its endpoint, public operations,
   * return types and parameter types for the given port.
   */
  private static void getTypeDetailsOfOperation(WebServiceConfigGeneration configurationObjToUse, File compilerSrcOurputDir,
                                                String realStubClassName, String portName) throws ClassNotFoundException
  {
    // A fresh loader on each call reads the classes just compiled into the output dir. Classes it
    // cannot find come from this class's loader.
    AdaptiveClassLoader myServiceClassClassLoader = new AdaptiveClassLoader();
    myServiceClassClassLoader.addDirectoryToRepositoryIfNecessary(compilerSrcOurputDir.getAbsolutePath());
    myServiceClassClassLoader.setParentClassLoader(WebServiceAxis2ClientGenerator.class.getClassLoader());
    // initialize=true runs the stub's static initializers.
    Class<?> serviceClass = Class.forName(realStubClassName,true, myServiceClassClassLoader);

    try
    {
        //get original endpoint to web service
        Stub portStub = (Stub) serviceClass.newInstance();
        EndpointReference endpointReference = portStub._getServiceClient().getOptions().getTo();
        WebserviceTool.setAxisEndpointForPort(configurationObjToUse, portName, endpointReference.getAddress());
    }
    catch (Exception e)
    {
        throw new IllegalStateException("Could not determine endpoint of stub " + realStubClassName + " for port " + portName, e);
    }
    
    Method[] declaredMethods = serviceClass.getDeclaredMethods();
    
    List<String> ops = new LinkedList<String>();
    
      for (Method methodOfService : declaredMethods)
      {
        String operationName = methodOfService.getName();
        if(methodOfService.getModifiers() == METHOD_IS_PUBLIC)
        {
            ops.add(operationName);
            // Called after each addition with the operations found so far. The last call carries
            // every qualifying operation.
            WebserviceTool.setAxisOperationsForPort(configurationObjToUse, portName, ops.toArray(new String[ops.size()]));
            
            //get return value
            Class<?> returnSoapMsgType = methodOfService.getReturnType();
            WebserviceTool.setAxisJavaReturnTypeForOperation(configurationObjToUse, portName, operationName,(returnSoapMsgType == null) ? null : returnSoapMsgType.getName());
            
            //get parameters
            Class[] fieldTypes = methodOfService.getParameterTypes();
            ParameterAssignment[] p = new ParameterAssignment[fieldTypes.length];
            
            for(int j = 0; j < fieldTypes.length; j++)
            {
            	// Parameters get positional names "arg0", "arg1", …, not the names from the WSDL.
            	p[j]=new ParameterAssignment("arg" + j,fieldTypes[j].getName(),"");
            }           
            WebserviceTool.setAxisJavaParametersForOperation(configurationObjToUse, portName, operationName,p);
		}
      }
  }
  
  private static String quoteFileNameIfNecessary(String fileName)
  {
    assert (fileName != null) : "My not be null";

    String result = fileName.trim();
    if (SystemUtils.IS_OS_WINDOWS && (result.indexOf(" ") > -1))
    {
      if (!result.startsWith("\""))
      {
        result = "\"" + result;
      }
      if (!result.endsWith("\""))
      {
        result += "\"";
      }
    }
    result = result.replace('\\', '/');
    // Collapses doubled slashes that appear after the backslash replacement.
    result = result.replace("//", "/");
    return result;
  }  
}
