package ch.veltavan.ivy.project.build;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.project.build.MavenProjectBuilder.Options;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Typed options that the Maven plug-in hands to the project build. */
class CiPluginOptionsTest
{
  @Test
  void aValueOfASubtypeOfTheRequestedTypeIsReturned()
  {
    // Path is an interface, so the value is always of one of its implementations
    var output = Path.of("target", "generated-sources", "annotations");
    var options = new CiPluginOptions(Map.of(Options.JDT_PROCESSOR_OUTPUT, output));

    assertEquals(output, options.getValue(Options.JDT_PROCESSOR_OUTPUT, Path.class));
  }
}
