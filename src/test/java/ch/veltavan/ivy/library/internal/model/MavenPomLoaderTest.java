/*
 * Loads a POM that declares two build plugins from an in-memory stream and checks the line number
 * the loader reports for the build plugin's version.
 */
package ch.veltavan.ivy.library.internal.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MavenPomLoaderTest
{
  @Test
  void buildPluginVersionLineNotTakenFromLaterPlugin() throws Exception
  {
    var pom = """
            <?xml version="1.0" encoding="UTF-8"?>
            <project>
              <modelVersion>4.0.0</modelVersion>
              <groupId>com.acme</groupId>
              <artifactId>demo</artifactId>
              <version>1.0.0</version>
              <build>
                <plugins>
                  <plugin>
                    <groupId>com.acme</groupId>
                    <artifactId>project-build-plugin</artifactId>
                    <version>12.0.0</version>
                  </plugin>
                  <plugin>
                    <groupId>org.apache.maven.plugins</groupId>
                    <artifactId>maven-surefire-plugin</artifactId>
                    <version>3.0.0</version>
                  </plugin>
                </plugins>
              </build>
            </project>
            """;
    var result = new MavenPomLoader().loadResult(new ByteArrayInputStream(pom.getBytes(StandardCharsets.UTF_8)));

    // 12 is the version line of project-build-plugin; 17 would mean the version line was taken
    // from the later surefire plugin.
    assertEquals(12, result.lineBuildPluginVersion());
  }
}
