/*
 * Reads a legacy XML config file from an Eclipse project into a JAXB-bound object, logging and
 * returning null when the file is missing or cannot be read. After the data has been collected,
 * callers can delete the old file, create the project's config folder and per-environment
 * subfolders, and wrap passwords as decrypt placeholders for YAML values.
 */
package ch.veltavan.ivy.project.conversion.config.xml;

import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.xml.SimpleJaxbMarshaller;

import java.io.InputStream;
import java.util.function.UnaryOperator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Converts the XML config file to a YAML file.
 */
public class XmlConfigToYamlConverter<T>
{
  private final IProject project;
  private final ProjectConversionLog log;
  private final SimpleJaxbMarshaller<T> marshaller;

  public XmlConfigToYamlConverter(IProject project, ProjectConversionLog log, ProjectConversion converter, String xmlPackage)
  {
    this.project = project;
    this.log = log;
    // The JAXB classes of xmlPackage are resolved through the class loader of the given
    // conversion's class.
    marshaller = new SimpleJaxbMarshaller<>(xmlPackage, converter.getClass().getClassLoader());
  }

  /**
   * Collect data from old XML config if old config exists.
   * @param oldConfigFile
   * @return XMl marshalled object
   */
  public T collectXmlConfigs(String oldConfigFile)
  {
    // Passes the stream through unchanged.
    return collectXmlConfigs(oldConfigFile, is -> is);
  }

  /**
   * Collect data from old XML config if old config exists.
   * @param oldConfigFile
   * @return XMl marshalled object
   */
  public T collectXmlConfigs(String oldConfigFile, UnaryOperator<InputStream> legacyConverter)
  {
    IFile configFile = project.getFile(oldConfigFile);
    // A missing file is not an error: the result is null, so callers must handle null.
    if (!configFile.exists())
    {
      log.warn("no " + configFile + " file found");
      return null;
    }
    // Try-with-resources closes the stream even when the legacy converter or unmarshalling throws;
    // any such exception is logged and null is returned.
    try (var is = configFile.getContents())
    {
      return marshaller.load(legacyConverter.apply(is));
    }
    catch (Exception ex)
    {
      log.error("Could not unmarshall " + configFile + " file", ex);
    }
    return null;
  }

  public void deleteOldConfigFile(String oldConfigFile) throws CoreException
  {
    var oldFile = project.getFile(oldConfigFile);
    // Force true deletes the file even when the workspace is out of sync with the file system.
    oldFile.delete(true, new NullProgressMonitor());
    log.info("Deleted file " + oldConfigFile);
  }

  public IFolder createConfigFolder() throws CoreException
  {
    return createConfigFolder(project);
  }

  public static IFolder createConfigFolder(IProject project) throws CoreException
  {
    var configFolder = project.getFolder("config");
    if (!configFolder.exists())
    {
      configFolder.create(true, true, new NullProgressMonitor());
    }
    return configFolder;
  }

  public static IFolder createEnvConfigFolder(IFolder configFolder, String env) throws CoreException
  {
    // For env "dev" this is folder "_dev" inside the given folder.
    var envConfigFolder = configFolder.getFolder("_" + env);
    if (!envConfigFolder.exists())
    {
      envConfigFolder.create(true, true, new NullProgressMonitor());
    }
    return envConfigFolder;
  }

  public static String buildYamlPasswordValue(String password)
  {
    // For example, "abc" becomes "${decrypt:abc}", while null, "" or "  " give null.
    return (password == null || password.isBlank()) ? null : "${decrypt:" + password + "}";
  }

}
