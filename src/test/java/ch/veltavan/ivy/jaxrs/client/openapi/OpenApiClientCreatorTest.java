package ch.veltavan.ivy.jaxrs.client.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URI;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The JAX-RS client of an OpenAPI 3.1 file: OpenApiClientCreator generates the model classes and compiles them into the
 * client's jar, with the parser's type cleanup (a type written as a list becomes the model field's type) and without it.
 */
class OpenApiClientCreatorTest
{
  private static final URI SPEC = uri("/openapi/pets.yaml");

  @Test
  void clientJarHoldsTheCompiledModelsAndTheSpec() throws Exception
  {
    new OpenApiClientCreator(SPEC).createJar("com.example.pets", new NullProgressMonitor());
    Path jar = newestClientJar();
    try (var zip = java.nio.file.FileSystems.newFileSystem(jar))
    {
      assertNotNull(Files.readString(zip.getPath("openapi.yaml")));
    }
    Class<?> pet = load(jar, "com.example.pets.Pet");
    assertEquals(String.class, pet.getDeclaredField("name").getType());
    assertEquals(String.class, pet.getDeclaredField("tag").getType());
  }

  @Test
  void skippedTypeCleanupLeavesTheListTypeUnread() throws Exception
  {
    new OpenApiClientCreator(SPEC).skipTypeCleanup(true).createJar("com.example.raw", new NullProgressMonitor());
    Class<?> pet = load(newestClientJar(), "com.example.raw.Pet");
    assertEquals(Object.class, pet.getDeclaredField("tag").getType());
  }

  /** createJar leaves the jar in a new temporary folder "openApiClient..." */
  private static Path newestClientJar() throws Exception
  {
    try (var dirs = Files.list(Path.of(System.getProperty("java.io.tmpdir"))))
    {
      Path dir = dirs.filter(d -> d.getFileName().toString().startsWith("openApiClient"))
              .max(Comparator.comparing(d -> d.toFile().lastModified())).orElseThrow();
      return dir.resolve("pets.yaml.jar");
    }
  }

  private static Class<?> load(Path jar, String name) throws Exception
  {
    return new URLClassLoader(new java.net.URL[] {jar.toUri().toURL()}, OpenApiClientCreatorTest.class.getClassLoader()).loadClass(name);
  }

  private static URI uri(String resource)
  {
    try
    {
      return OpenApiClientCreatorTest.class.getResource(resource).toURI();
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }
}
