/*
 * Runs the Axis client generator on a greeter WSDL from the test resources into a temporary
 * directory, then checks that a port type source with the expected greet method was written and
 * that locator and binding stub were compiled to class files.
 */
package ch.veltavan.ivy.webservice.restricted.call.axis1x;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaClientGeneratorTest
{
  @TempDir
  Path out;

  @Test
  void generatesAndCompilesTheAxisClientOfAWsdl() throws Exception
  {
    String wsdl = JavaClientGeneratorTest.class.getResource("/wsdl/greeter.wsdl").toString();
    // the generated sources are compiled against the Axis and JAX-RPC jars
    String classPath = jarOf(org.apache.axis.client.Service.class) + File.pathSeparator + jarOf(javax.xml.rpc.Service.class);

    JavaClientGenerator.generateAxisClient(wsdl, out.toFile(), "example.greeter", classPath);

    Path pkg = out.resolve("example/greeter");
    String portType = Files.readString(pkg.resolve("GreeterPort_PortType.java"));
    assertTrue(portType.contains("public java.lang.String greet(java.lang.String name)"), portType);
    assertTrue(Files.exists(pkg.resolve("GreeterServiceLocator.class")));
    assertTrue(Files.exists(pkg.resolve("GreeterBindingStub.class")));
  }

  /**
   * Finds the jar or directory a class was loaded from through its protection domain's code
   * source, as a file path for the compile class path.
   */
  private static String jarOf(Class<?> type) throws Exception
  {
    return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
  }
}
