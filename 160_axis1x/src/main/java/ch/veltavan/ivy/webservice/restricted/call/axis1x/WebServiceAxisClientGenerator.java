package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import ch.veltavan.classloader.AdaptiveClassLoader;
import ch.veltavan.ivy.java.JdtCompiler;
import ch.veltavan.ivy.webservice.config.ParameterAssignment;
import ch.veltavan.ivy.webservice.datamodel.WebserviceTool;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.SupportedWebServiceGenerationImplementations;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WebServiceConfigGeneration;
import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.ReflectionUtil;
import ch.veltavan.util.net.UrlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.Charset;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.apache.axis.client.Service;
import org.apache.axis.utils.JavaUtils;
import org.apache.axis.wsdl.toJava.GeneratedFileInfo;
import org.apache.axis.wsdl.toJava.Utils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * This class is responsible to create the "guts" of a generated client, using the
 * "Axis 1.x" technology. It generates the java stuff and relavant information
 * for our realization.
 *
 */
public class WebServiceAxisClientGenerator
{
	
	/**
	 * Static and replaced on every generateJavaFiles call; it is captured right after generation
	 * so names are mapped with the emitter that generated the code.
	 */
	private static IvyWsdl2Java wsdl2Java = null; 
	public Service myLocatorObj;
	private GeneratedFileInfo generatedFileInfo = null;
	
	/**
	 * Calls the WSDL2Java class (or any derived class from it) to generate
	 * the java glue code. Returns the information about the generated files.
	 *
	 * @param urlOfTheServiceDefinition
	 * @param outputDir
	 * @param packageName
	 * @param nameSpaceToPackageFile
	 * @return GeneratedFileInfo
	 * @throws Exception
	 */
	private static synchronized GeneratedFileInfo generateJavaFiles(String urlOfTheServiceDefinition,
                                                                    String outputDir,
                                                                    String packageName,
                                                                    File   nameSpaceToPackageFile
                                                                   )
	throws Exception
	{
		wsdl2Java = new IvyWsdl2Java();
		String[] args;
	   // A package name takes priority; the mapping file is used only when no package name is
	   // given and the file exists.
	   if (packageName != null)
	   {
			args  = new String[] {urlOfTheServiceDefinition, "-o", outputDir, "-p", packageName };
	   }
	   else if ((nameSpaceToPackageFile != null) && (nameSpaceToPackageFile.exists()))
	   {
	   		args = new String[] {urlOfTheServiceDefinition, "-o", outputDir, "-f", nameSpaceToPackageFile.getAbsolutePath()};
	   }
	   else
	   {
	   		args  = new String[] {urlOfTheServiceDefinition, "-o", outputDir};
	   }

		wsdl2Java.ivyRun(args);
		return wsdl2Java.getGeneratedJavaFiles();
	}

	/**
	 * Generate java (glue) code for the web service.
	 */
	public synchronized WebServiceConfigGeneration generateWebServiceClientClasses(String wsdlUrl,
																				   WebServiceConfigGeneration configurationObjToUse,
																				   File outputDir,
																				   String packageName,
																				   File nameSpaceToPackageFile,
                                                                                   String javaClassPath
																				   )
	throws Exception
	{
		// The output directory must already exist as a directory; otherwise an exception is thrown
		// and nothing is generated.
		if ((outputDir.exists()) && (outputDir.isDirectory()))
		{
			if (configurationObjToUse == null)
			{
				configurationObjToUse = new WebServiceConfigGeneration();
			}

          //Generate the java glue code
		  IvyWsdl2Java emitter;
		  synchronized (WebServiceAxisClientGenerator.class)
		  {
			  generatedFileInfo = generateJavaFiles(wsdlUrl, outputDir.toString(),  packageName, nameSpaceToPackageFile);
			  emitter = wsdl2Java;
		  }

          //Rewrite the generated files
          String fileName = null;
          Iterator<?> it = generatedFileInfo.getFileNames().iterator();
          while (it.hasNext())
          {
  			fileName = it.next().toString();
  			File someFile = new File(fileName);
            // Each generated file is read and then written back in the platform default charset.
            String content = FileUtils.readFileToString(someFile, Charset.defaultCharset());
  			if (someFile.exists())
			{
				someFile.delete();
			}
  			FileUtils.writeStringToFile(someFile, content, Charset.defaultCharset());
    		
    		//Delete any possible existing class files if there was a problem
    		//to compile the .java file
    		if (fileName.toLowerCase().endsWith(".java"))
    		{
    			// Removing the last five characters drops ".java", so "Foo.java" becomes
    			// "Foo.class".
    			File classFile = new File(fileName.substring(0, fileName.length()-5) + ".class");
    			if (classFile.exists())
    			{
    				classFile.delete();
    			}
    		}
          }

		  List<Object> fileNames = generatedFileInfo.getFileNames();

          // On Windows, paths with spaces get quoted, and all paths use forward slashes before
          // they go to the compiler.
          List<String> javaSourceFiles = fileNames.stream().map(fileName2 -> quoteFileNameIfNecessary(fileName2.toString()))
          .collect(Collectors.toList());

          // Must run before the locator is loaded at line 298, which needs the compiled classes in
          // the output directory.
          compile(javaClassPath, outputDir, javaSourceFiles);

		  //The java source is now compiled, stored in the 'outputDir' folder.


		  //Fetch surrounding information..
		  //Get the class name of the ServiceLocatorClass
		  String locatorClassname = getLocatorClassName(generatedFileInfo);
          configurationObjToUse.setAxisLocatorClassname(locatorClassname);

		  //Instantiate the Service-locator java class...
		  AdaptiveClassLoader myLocalClassLoader = new AdaptiveClassLoader();
		  myLocalClassLoader.addDirectoryToRepositoryIfNecessary(outputDir.getAbsolutePath());
		  // The cast to Service at line 300 needs the locator's Service superclass to come from
		  // this class's loader, hence this parent.
		  myLocalClassLoader.setParentClassLoader(WebServiceAxisClientGenerator.class.getClassLoader());

			Class<?> locatorClass = Class.forName(locatorClassname, true, myLocalClassLoader);
			//Generate an instance of the Service
			myLocatorObj = (Service) locatorClass.newInstance();
			assert myLocatorObj != null : "may not be null";

        // Get the name of the generated class and store it in the object
        // returned from this method.
        Method getServiceNameMethod = myLocatorObj.getClass().getMethod("getServiceName");
        getServiceNameMethod.invoke(myLocatorObj);
        Object retOb = getServiceNameMethod.invoke(myLocatorObj);
        assert retOb instanceof QName : "Hmm... not very well, should be a QName instance";
        QName qn = (QName) retOb;

        // Uses the same emitter that wrote the classes, so the name matches the generated service
        // class.
        String serviceClassName = emitter.getJavaName(qn);

        configurationObjToUse.setAxisServiceClassname(serviceClassName);
        configurationObjToUse.setAxisPackagename(packageName);
        String serviceName = qn.getLocalPart();
        configurationObjToUse.setWsdlWebserviceName(serviceName);

		  String getPortsMethodStr = "getPorts";
		  Method getPortsMethod = locatorClass.getMethod(getPortsMethodStr);
			//Result: The returned ports
		  Object retObjPorts = getPortsMethod.invoke(myLocatorObj);

		  assert retObjPorts instanceof Iterator : new StringBuilder("Hmm... not very well, should be a Iterator instance: ")
		  												.append(retObjPorts)
		  												.append(" ").append(retObjPorts.getClass())
		  												.toString();
          Iterator<?> myPortIterator = (Iterator) retObjPorts;

          ArrayList<String> portsArrayList  = new ArrayList<String>();
		  ArrayList<String> endpointList = new ArrayList<String>();
          Object _nextPort = null;
          while (myPortIterator.hasNext())
          {
				//Iterates through all available ports.
              _nextPort = myPortIterator.next();
              String nextPort = null;
              if (_nextPort instanceof QName)
              {
                  nextPort = ((QName)_nextPort).getLocalPart();
              }
              else
              {
                  nextPort = _nextPort.toString();
              }

              // Port names that are not valid Java identifiers are converted so that the getter
              // name built below matches the generated one.
              if (!JavaUtils.isJavaId(nextPort))
              {
                  nextPort = Utils.xmlNameToJavaClass(nextPort);
              }
              //Now we know the port name. Ask now for the endpoint for this port...
				String endpointUrl = "";
				try
				{
					// For a port "ServicePort" this looks for "getServicePortAddress".
					String getPortAddressMethodStr = "get" + nextPort + "Address";
	                Method getPortAddressMethod = locatorClass.getMethod(getPortAddressMethodStr);
	                //Get the address
	                Object retObj = getPortAddressMethod.invoke(myLocatorObj);
	                endpointUrl = retObj.toString();
				}
				catch(Exception ex)
				{
					// Any reflection failure or null address stops the whole generation for this
					// port.
					throw new IvyRuntimeException("Could not determine endpoint of port '" + nextPort + "'", ex);
				}
                //Save
    			endpointList.add(endpointUrl);
    			// Ports and endpoints are added together, so the same index refers to the same
    			// port in both lists.
    			portsArrayList.add(nextPort);

    			//Now we have the endpoint address, get all operations for this port.
    			URL endPoint = new URL(endpointUrl);
    			//If we see here no port is given, it means by definition that we want the port=80, because
    			//we come from an http endpoint.
    			//We change here the endpoint so later on, "getPortStubObect" will have the default port=80.
    			if (endPoint.getPort() == -1)
    			{
    				if (endPoint.getProtocol().equalsIgnoreCase("http"))
    				{
    					// Only plain http gets port 80; an https URL without a port keeps -1.
    					endPoint = new URL(endPoint.getProtocol(), endPoint.getHost(), 80, endPoint.getFile());
    				}
    			}

    			String[] ops = getPortOperations(endPoint);
    			WebserviceTool.setAxisOperationsForPort(configurationObjToUse, nextPort, ops);

    			//Now we have all the operations,  get every 'parameterTypes' for this port.
    			for (int i = 0; i < ops.length; i++)
    			{
    				String[] params = getParametersForOperation(endPoint, ops[i]);
    				ParameterAssignment[] p = new ParameterAssignment[params.length];
    				for (int j = 0; j < params.length; j++)
    				{
    					// These placeholder names "arg0", "arg1" and so on remain if
    					// addParameterNames cannot find the real names.
    					p[j] = new ParameterAssignment("arg" + j, params[j], "");
					}
    				//Now we know the input parameters for each port operation. But
    				//,  because axis only supports positional parameters, make a try to guess the real parameter names....
    				Object portStub = getPortStubObject(myLocatorObj, endPoint);

					Class<?>[] interfaces = portStub.getClass().getInterfaces();
					// Only an assertion; when assertions are off, the first interface of the stub
					// is used.
					assert interfaces.length == 1 : "The array should be size 1.";
					String portInterfaceName = interfaces[0].getName();

    				p = addParameterNames(portInterfaceName, ops[i], p, myLocalClassLoader);
    				WebserviceTool.setAxisJavaParametersForOperation(configurationObjToUse, nextPort, ops[i], p);

    				//Find also the return type of this operation...
    				String retType = getReturnType(endPoint, ops[i]);
    				WebserviceTool.setAxisJavaReturnTypeForOperation(configurationObjToUse, nextPort, ops[i], retType);
				}//for each operation in a port
          }//for each port


		  //Set into the history object:
		  //The ports
          String[] ports = portsArrayList.toArray(new String[0]);

          //Set into... the configuration object
		  List<String> portList = configurationObjToUse.getAxisPortLists();

          // Cleared first so the list holds only the ports found in this run.
          portList.clear();
          portList.addAll(portsArrayList);


          String[] endPoints = endpointList.toArray(new String[0]);
		  for (int i = 0; i < ports.length; i++)
		  {
				// Relies on ports and endPoints having the same order and length, as they were
				// filled together.
				WebserviceTool.setAxisEndpointForPort(configurationObjToUse, ports[i], endPoints[i]);
		  }

		  configurationObjToUse.setWsClassGenerationImplementationUsed(SupportedWebServiceGenerationImplementations.AXIS_1_X);
		  WebserviceTool.setAxisUsedJavaClasses(configurationObjToUse, getGeneratedJavaClasses());


          // ALL is done, return that one...
		  return configurationObjToUse;
		}
		else
		{
			// The assertion fires only when assertions are enabled; the exception below is always
			// thrown.
			assert false : new StringBuilder("The output directory doesn't exist ! ").append(outputDir.toString()).toString();
			throw new Exception("The specified output directory doesn't exist !");
		}
	}

	public static void compile(String classPath, File outputDirectory, List<String> javaSourceFiles)
	{
		JdtCompiler.JdtCompilerArguments arguments = JdtCompiler.JdtCompilerArguments.Builder.create().setClassPath(classPath).setOutputDirectory(outputDirectory.getAbsolutePath()).setJavaSourceFiles(javaSourceFiles).build();
		JdtCompiler.compile("Compile Axis 1 java source files", arguments);
	}

	private String[] getGeneratedJavaClasses()
	{
		List<String> classes = generatedFileInfo.getClassNames();
		return classes.toArray(new String[0]);
	}

	/**
	 * Locates the class-name of the locator.
	 * @param _generatedFileInfo
	 * @return the name of the first generated class containing "Locator"
	 * @throws WSDLException
	 */
	private String getLocatorClassName(GeneratedFileInfo _generatedFileInfo)
	throws WSDLException
	{
		//Strip the List of all java files names to find the name of the file if
		//it exists.
		List<?> l = _generatedFileInfo.getClassNames();
		Iterator<?> it = l.iterator();
		String result = null;
		while(true)
		{
			if (!it.hasNext()) {
				throw new WSDLException(" Could not find service locator class!", " (Axis 1.x compatible WSDL?)");
			}
			result = it.next().toString();
			// A match must come after the first character, so a class whose name begins with
			// "Locator" is not taken; the first match in the list wins.
			if (result.indexOf("Locator") > 0) {
				break;
			}
		}
		return result;
	}


	/**
	 * Get a "String" interpretation of any parameter-types for a method name.
	 * @param endPoint
	 * @param operation
	 * @return String-array with the fully specified any parameter-type names.
	 */
	private String[] getParametersForOperation(URL endPoint, String operation) throws Exception
	{
		// Creates a new stub for each call.
		Object portStub = getPortStubObject(myLocatorObj, endPoint);
		Class<?> c = portStub.getClass();
		return ReflectionUtil.getParametersOfFirstMethod(c, operation);
	}

	/**
	 * Determine the available operations for this web service.
	 */
	private synchronized String[] getPortOperations(URL endpoint)
	throws Exception
	{
		assert endpoint != null : "Input param endpoint may not be null";
		assert myLocatorObj != null : "Should already be instanciated !!!";
		return getPortOperations(myLocatorObj, endpoint);
	}

	/**
	 * Determine the available operations for this web service.
	 */
	private synchronized String[] getPortOperations(Service locatorObj, URL endPoint)
	throws Exception
	{
		  assert locatorObj != null : "The input param locatorObj is null";
		  assert endPoint != null : "The input param endPoint is null";

		  ArrayList<String> result = new ArrayList<String>();

		  //Create an instance of the STUB class for this port
		  Remote obj = getPortStubObject(locatorObj, endPoint);
		  assert obj != null : "May not be null";

		  //Now we have something we can query...
		  Method[] methods = obj.getClass().getMethods();

		  for (int i = 0; i <  methods.length; i++)
		  {
			  if (Modifier.isPublic(methods[i].getModifiers()))
			  {
				  // Keeps only methods declared by the stub class itself, so inherited methods are
				  // not listed as operations.
				  if (methods[i].getDeclaringClass().getName().equals(obj.getClass().getName()))
				  {
					  result.add(methods[i].getName());
				  }
			  }
		  }

		  return result.toArray(new String[0]);
	}

	/**
	 * Create a instance of a PortStub object using the locatorObj. Because some
	 * axis-generated locator classes are having the port-name hardcoded, we
	 * need here a generic way to fetch a port instance.
	 * @param locatorObj
	 * @return the port stub object.
	 */
	private Remote getPortStubObject(Service locatorObj, URL endPoint)
	throws Exception
	{
		assert locatorObj != null : "The input param locatorObj is null";
		assert endPoint != null : "The input param endPoint is null";

        Class<? extends Service> cls = locatorObj.getClass();
        //Note: reflection is EXPENSIVE. Beware of multiple method calls
        //on the same object, and watch out what is happening (caching?)...

        Method m = ReflectionUtil.getFirstMethodWithThisSignature(cls, "get", new Class[] {URL.class});
        Object[] argsForStub = new Object[] { endPoint };
        Remote stubObj = (Remote) m.invoke(locatorObj, argsForStub );

        return stubObj;
	}

	/**
	 * Returns the return type of an operation of a face URL.
	 * @param endPoint
	 * @param _op
	 */
	private String getReturnType(URL endPoint, String _op)
	throws Exception
	{
		//Get the port stub instance
		Object portStub = getPortStubObject(myLocatorObj, endPoint);
		Class<?> c = portStub.getClass();
		return ReflectionUtil.getReturnTypeOfFirstMethod(c, _op);
	}

	/**
	 * Get the real names of the parameter object assigned to the parameter-type classes.
	 * I.e. the ParameterAssignment has a logical parameter name, but the axis
	 * stub returns only positional parameter classes.
	 * This method tries to fill the parameter names
	 * (reusing the ParameterAssignment structure (which is our simple
	 * holder class for parameter-types )
	 *
	 *
	 * @param className - the class for which we want to fetch the "real" parameter names from...
	 * @param methodName method-name to look for
	 * @param parameterTypes objects to be filled upon return.
	 * @return the same parameterTypes array as in the argument list, but with an filled logical parameter name.
	 */
	private ParameterAssignment[] addParameterNames(String className, String methodName, ParameterAssignment[] parameterTypes, ClassLoader currentClassLoader)
	{
		// Only the array is copied; the elements are the same objects, so names set before an
		// exception also remain in the returned original.
		ParameterAssignment[] originalParameterTypes = new ParameterAssignment[parameterTypes.length];
		for (int i=0;i<parameterTypes.length;i++) {
			originalParameterTypes[i]=parameterTypes[i];
		}
		try
		{
			//General this is the name of the stub-class
			String javaFileName = className.replace('.', File.separatorChar) + ".java";
			//use getFileFromUrl() to read the file content from the url
			URL fileUrl = currentClassLoader.getResource(javaFileName);
			String theFile = UrlUtil.getFileFromUrl(fileUrl.toString());
			//strip first & last parts of it
			String fileBody = theFile.substring(theFile.indexOf("{")+3, theFile.lastIndexOf("}")-3);

			fileBody = fileBody.trim();

			BufferedReader br = new BufferedReader(new StringReader(fileBody));
			String line;
			while((line = br.readLine()) != null)
			{
				line = line.trim();
				if (line.startsWith("//")) {
					continue;
				}
				if (line.startsWith("/*")) {
					continue;
				}
				if (line.length()==0) {
					continue;
				}
				//in rare cases * is at beginning of line,  but still, it would be a comment...
				if (line.startsWith("*"))
				{
					continue;
				}

				// For example, "public String getX(int a, String b);" yields public, String, getX,
				// int, a, String, b.
				StringTokenizer st = new StringTokenizer(line, "();, ");
				st.nextElement(); //skip visibility
				st.nextElement(); //skip [returnedValue]
				String mName = st. nextElement().toString();

				if (mName.equals(methodName))
				{
					// Tokens are read as type and name pairs for each parameter; if several lines
					// match the method name, the last one wins.
					for (int i=0; i< parameterTypes.length; i++)
					{
						//ignore classname
						st.nextElement();
						String name = st.nextElement().toString();
						//affect to our original assigned method's name
						parameterTypes[i].parameterName = name;
					}
				}
			}
			return parameterTypes;
		}
		catch(Exception e)
		{
			System.err.println("Could not get parameter names in class: " + className);
			e.printStackTrace(System.err);
			return originalParameterTypes;
		}
	}

	private static String quoteFileNameIfNecessary(String fileName) {
		assert fileName != null : "My not be null";
		String result = fileName.trim();
		// On Windows, "C:\my dir\A.java" becomes "\"C:/my dir/A.java\"".
		if (SystemUtils.IS_OS_WINDOWS && result.indexOf(" ") > -1) {
			if (!result.startsWith("\"")) {
				result = "\"" + result;
			}
			if (!result.endsWith("\"")) {
				result = result + "\"";
			}
		}
		result = result.replace('\\', '/');  //use forward slashes only
		// Each pair of slashes becomes one, so three slashes in a row still leave two.
		result = result.replace("//", "/"); //Remove duplications if any
		return result;
	}
}
