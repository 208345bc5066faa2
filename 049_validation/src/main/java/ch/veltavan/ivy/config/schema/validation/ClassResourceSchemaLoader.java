package ch.veltavan.ivy.config.schema.validation;

import com.networknt.schema.Schema;
import com.networknt.schema.SchemaLocation;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.resource.ClasspathResourceLoader;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Loads json schemas from the classpath.
 */
final class ClassResourceSchemaLoader
{
  /**
   * Loads the schema at the path of schemaId from the classpath, whatever its scheme or host, with
   * all validators resolved before returning.
   */
  public static Schema loadClasspath(URI schemaId)
  {
    var appFactory = classpathFactory();
    var thread = Thread.currentThread();
    var oldTcl = thread.getContextClassLoader();
    // Swapped only for the load below and restored in finally, even when loading fails.
    thread.setContextClassLoader(schemaBuilder());
    try
    {
      var schema = appFactory.getSchema(hostlessClassloaderUri(schemaId));
      // Resolves references now, while the swapped loader is still set, rather than later under
      // the caller's loader.
      schema.initializeValidators();
      return schema;
    }
    finally
    {
      thread.setContextClassLoader(oldTcl);
    }
  }

  /**
   * Ensure, that all relative '$ref' in the schemas use the classloader of the schema builder, and not the classloader of the accessing application
   */
  private static ClassLoader schemaBuilder()
  {
    try
    {
      String schemaHost = "ch.veltavan.ivy.config.schema.collector.SchemaBuilder";
      ClassLoader loader = ClassResourceSchemaLoader.class.getClassLoader();
      Class<?> clazz = loader.loadClass(schemaHost);
      return clazz.getClassLoader();
    }
    catch (ClassNotFoundException ex)
    {
      // Fails when SchemaBuilder is not visible from this class's loader.
      throw new RuntimeException(ex);
    }
  }

  /**
   * We overwrite the original URI to be specific to the ClassLoader:
   * only its path is kept, under the 'classpath' scheme.
   */
  private static SchemaLocation hostlessClassloaderUri(URI schemaId)
  {
    try
    {
      URI uri = new URI("classpath", null, schemaId.getPath(), null);
      return SchemaLocation.of(uri.toASCIIString());
    }
    catch (URISyntaxException ex)
    {
      throw new RuntimeException("Failed to create classpath loadable URI for "+schemaId, ex);
    }
  }

  /**
   * A new registry per load, so its cache lasts only for one schema and its references.
   */
  static SchemaRegistry classpathFactory()
  {
    return SchemaRegistry.builder(SchemaLoader.FACTORY)
            .schemaCacheEnabled(true)
            .schemaLoader(b -> b
              .resourceLoaders(l -> l.add(new ClasspathResourceLoader())))
            .build();
  }

}
