package ch.veltavan.ivy.bpm.exec.client.restricted;

import ch.veltavan.io.TemporaryDirectory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Information on how to run an Ivy environment for a test.
 * It tells test users what engine URL and what PMVs for which app 
 * shall be used to test the final project.
 */
public class IvyTestRuntime
{
  private final Properties props;

  public static IvyTestRuntime load()
  {
    return IvyTestRuntimeIO.loadFromClasspath();
  }

  public IvyTestRuntime()
  {
    this(new Properties());
  }

  IvyTestRuntime(Properties props)
  {
    this.props = props;
  }

  /**
   * @return absolute path of the product root directory
   */
  public Path getProductRootDir()
  {
    // Requires product.dir to be set; a relative value is resolved against the working directory.
    return Path.of(props.getProperty(Key.PRODUCT_DIR)).toAbsolutePath();
  }

  /**
   * @param path the product root directory
   */
  public void setProductRootDir(String path)
  {
    props.setProperty(Key.PRODUCT_DIR, path);
  }

  /**
   * @return the locations of the collective set of ivy projects resolvable by this {@link IvyTestRuntime}
   */
  public List<ProjectLocation> getProjectLocations()
  {
    var locations = props.getProperty(Key.PROJECT_LOCATIONS);
    // Missing or blank property yields an empty list.
    if (StringUtils.isBlank(locations))
    {
      return Collections.emptyList();
    }
    // Inverse of setProjectLocations. Example: "<default$test$file:/a>, <default$test$file:/b>"
    // splits on ">, " into "<default$test$file:/a" and "default$test$file:/b>", so the leading "<"
    // and trailing ">" are stripped separately. A URI containing ">, " would split wrongly.
    return Arrays.stream(StringUtils.splitByWholeSeparator(locations, ">, "))
      .map(uriStr -> Strings.CS.removeStart(uriStr, "<"))
      .map(uriStr -> Strings.CS.removeEnd(uriStr, ">"))
      .map(ProjectLocation::toLocation)
      .collect(Collectors.toList());
  }

  /**
   * Sets the locations of projects where to resolve specific IvyProjects.
   * 
   * @param locations the resolvable code locations
   */
  public void setProjectLocations(List<ProjectLocation> locations)
  {
    // Wraps each location in angle brackets and joins with ", ", the exact form
    // getProjectLocations splits on.
    var locationValue = locations.stream()
      .map(ProjectLocation::asString)
            .map(uri -> "<" + uri + ">")
            .collect(Collectors.joining(", "));
    props.setProperty(Key.PROJECT_LOCATIONS, locationValue);
  }

  /**
   * @return the base-url of the test engine which is used for the IvyTests
   */
  public URI getBaseUri()
  {
    var uri = props.getProperty(Key.ENGINE_BASE_URL);
    if (uri == null)
    {
      // Null when no engine URL was configured.
      return null;
    }
    return URI.create(uri);
  }

  /**
   * @param baseUri the base-url of the test engine which is used for the IvyTests
   */
  public void setBaseUri(URI baseUri)
  {
    props.put(Key.ENGINE_BASE_URL, baseUri.toASCIIString());
  }

  /**
   * @param app name of the testing app
   */
  public void setTestApp(String app)
  {
    props.put(Key.TEST_APP, app);
  }

  /**
   * Returns the directory rather than the file so it can be added to a classpath, where
   * loadFromClasspath finds the resource at its root.
   */
  public Path store()
  {
    var propFile = IvyTestRuntimeIO.store(this);
    return propFile.getParent();
  }

  private interface Key
  {
    String PRODUCT_DIR = "product.dir";
    String PROJECT_LOCATIONS = "project.locations";
    String ENGINE_BASE_URL = "test.engine.url";
    String TEST_APP = "test.engine.app";
  }

  public interface Defaults
  {
    String DEFAULT_CONTEXT = "default";
    String DEFAULT_APP = "test";
  }

  public static class IvyTestRuntimeIO
  {
    public static final String RESOURCE_DIRECTORY = "ivyRtProps";
    public static final String RESOURCE_NAME = "ivyTestRuntime.properties";

    private static IvyTestRuntime loadFromClasspath()
    {
      return loadFromClasspath(IvyTestRuntimeIO.class.getClassLoader());
    }

    static IvyTestRuntime loadFromClasspath(ClassLoader loader)
    {
      // The resource is looked up at the classpath root by bare name; a missing resource is
      // reported as a RuntimeException, not as null.
      try (var is = loader.getResourceAsStream(RESOURCE_NAME))
      {
        if (is == null)
        {
          throw new RuntimeException("Ivy test vm settings '" + RESOURCE_NAME + "' not on classpath");
        }
        return load(is);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Failed to load ivy test vm settings", ex);
      }
    }

    public static IvyTestRuntime load(Path path)
    {
      try (var is = Files.newInputStream(path))
      {
        return load(is);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Failed to load ivy test vm settings", ex);
      }
    }

    private static IvyTestRuntime load(InputStream is) throws IOException
    {
      var rtProps = new Properties();
      rtProps.load(is);
      return new IvyTestRuntime(rtProps);
    }

    private static Path store(IvyTestRuntime runtime)
    {
      try
      {
        // A fresh temporary directory per call, cleaned and deleted when the JVM exits, so a
        // stored file does not outlive the run.
        Path tmpDir = TemporaryDirectory.create().prefix(RESOURCE_DIRECTORY).cleanAndDeleteOnExit().toPath();
        return store(runtime, tmpDir);
      }
      catch (IOException ex)
      {
        throw new RuntimeException("Failed to store ivy test vm settings", ex);
      }
    }

    public static Path store(IvyTestRuntime runtime, Path targetDir) throws IOException
    {
      // An existing file with this name in targetDir is overwritten.
      var rtPropFile = targetDir.resolve(RESOURCE_NAME);
      try (var os = Files.newOutputStream(rtPropFile))
      {
        runtime.props.store(os, "");
      }
      return rtPropFile;
    }
  }

}
