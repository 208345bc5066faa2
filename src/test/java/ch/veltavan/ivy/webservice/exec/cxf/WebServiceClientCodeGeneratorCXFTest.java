/*
 * Runs the CXF client generator end to end on a WSDL from the test resources. It generates into a
 * project whose file system is a temporary directory, then checks the files written and the
 * service class and port recorded in the passed WsConfig. It then compiles the output and creates
 * the generated service class, and finally removes the client again. The compile step turns src_ws
 * into a class loader whose path also holds the WSDL copy from which the service class is created.
 */
package ch.veltavan.ivy.webservice.exec.cxf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.veltavan.ivy.designer.webserviceui.restricted.generator.WebServiceClientGeneratorStarter;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator.CodegenOpts;
import ch.veltavan.ivy.webservice.call.IWebserviceClientCodeGenerator.GeneratorContext;
import ch.veltavan.ivy.webservice.exec.cxf.internal.ReflectionUtil;
import ch.veltavan.ivy.webservice.webserviceconfig.generated.WsConfig;
import ch.veltavan.util.io.resource.FileSystem;
import ch.veltavan.util.io.resource.nio.NioFileSystemProvider;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.tools.ToolProvider;
import javax.xml.namespace.QName;
import javax.xml.ws.Service;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The designer's "Generate WS classes" of a CXF client: the registered generator writes the client of a WSDL into the
 * project's src_ws and names its service class and port in the client's configuration; compiled, the service class
 * is created as the engine's CXF call creates it, from the WSDL copy on the class path.
 */
class WebServiceClientCodeGeneratorCXFTest
{
  /**
   * Created fresh for each test; the project root and the compiled classes both live under it.
   */
  @TempDir
  Path dir;

  @Test
  void generatedClientIsWrittenToSrcWsAndCreatesItsServiceFromTheClassPath() throws Exception
  {
    // The generator is looked up by the CXF library's id; orElseThrow fails the test if none is
    // registered under it.
    var generator = WebServiceClientGeneratorStarter.getGenerator(WebServiceCallLibraryCXF.ID).orElseThrow();
    Project project = project(dir.resolve("demo"));
    var config = new WsConfig();
    // One namespace is mapped to a Java package, which is why the generated types are expected
    // under com/example/weather/types.
    var opts = new CodegenOpts(Map.of("http://example.com/weather/types", "com.example.weather.types"), false);

    generator.generateClient(new GeneratorContext(getClass().getResource("/wsdl/weather.wsdl").toURI(), opts, project,
            config, new NullProgressMonitor()));
    // The namespace mappings are put into the config after generation, and the config later goes
    // to removeClient.
    config.getCodegen().setNamespaceMappings(opts.nsMappings());

    assertEquals("com.example.weather.WeatherService", config.getService().getServiceClass());
    var port = config.getService().getPorts().get(0);
    assertEquals("WeatherPort", port.getName());
    assertEquals("http://localhost:8080/weather", port.getLocationUri());
    Path srcWs = dir.resolve("demo/src_ws");
    // The WSDL copy sits in the package directory beside the service class, where the class loader
    // built in compile finds it as a resource.
    assertTrue(Files.exists(srcWs.resolve("com/example/weather/WeatherService.wsdl")));
    assertTrue(Files.exists(srcWs.resolve("com/example/weather/types/Report.java")));

    Class<?> serviceClass = compile(srcWs).loadClass(config.getService().getServiceClass());
    // The service is created inside the client bus and through the CXF context class loader, as
    // the engine's call creates it, so it reads its WSDL from the class path.
    Service service = CxfClientBus.runWithClientBus(() -> (Service) ReflectionUtil.createWithCXFContextClassloader(serviceClass));
    assertEquals(new QName("http://example.com/weather", "WeatherPort"), service.getPorts().next());

    // Removal gets a callback that does nothing; afterwards the service source and the whole
    // mapped types directory must be gone.
    generator.removeClient(project, config, _ -> {});
    assertFalse(Files.exists(srcWs.resolve("com/example/weather/WeatherService.java")));
    assertFalse(Files.exists(srcWs.resolve("com/example/weather/types")));
  }

  /**
   * A minimal project: only id, name, versioned name and file system are overridden, the file
   * system rooted at the newly created project directory.
   */
  private static Project project(Path root) throws Exception
  {
    FileSystem fs = NioFileSystemProvider.create(Files.createDirectories(root));
    return new Project()
    {
      @Override public String id() { return "demo"; }
      @Override public String name() { return "demo"; }
      @Override public String versionedName() { return "demo$1"; }
      @Override public FileSystem fs() { return fs; }
    };
  }

  /** the project's build: src_ws compiled to classes, its WSDL copy beside them */
  private ClassLoader compile(Path srcWs) throws Exception
  {
    // Every .java file under src_ws is compiled into a classes directory against the test's own
    // class path with annotation processing off; the walk stream is closed before the compiler
    // runs.
    Path classes = Files.createDirectories(dir.resolve("classes"));
    List<String> args;
    try (Stream<Path> files = Files.walk(srcWs))
    {
      args = Stream.concat(Stream.of("-d", classes.toString(), "-cp", System.getProperty("java.class.path"), "-proc:none"),
              files.map(Path::toString).filter(file -> file.endsWith(".java"))).toList();
    }
    // The system compiler returns 0 on success, so any other code fails the test; it exists only
    // when the tests run on a JDK.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
    // Compiled classes come first and src_ws second, so non-Java resources such as the WSDL copy
    // are found too; the parent is the test's own loader.
    return new URLClassLoader(new URL[] {classes.toUri().toURL(), srcWs.toUri().toURL()}, getClass().getClassLoader());
  }
}
