/*
 * Loads deployment options from a YAML file named by a prefix plus .yaml, which is either an entry
 * inside a zip file or a file inside a directory. parse() chooses the source by whether the given
 * path is a regular file. It then hands the stream to the static parse(InputStream), which lets
 * ValidatedOptionsBuilder turn the YAML map into DeploymentOptions. A null result means no such
 * file was found or it could not be read.
 */
package ch.veltavan.ivy.deployment.options.impl;

import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.yaml.restricted.SafeYaml;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads deployment options as part of a config file
 */
public class DeployOptionsConfigFile {

  private static final Logger LOGGER = Logger.getLogger(DeployOptionsConfigFile.class);
  private static final String FILE_EXTENSION = ".yaml";
  private final Path directory;
  private final String configFilePrefix;

  /**
   * @param zipOrProjectDirectory the directory or the zip file
   * @param configFilePrefix prefix of the config file to read (without extension, typically 'deploy.options')
   */
  public DeployOptionsConfigFile(Path zipOrProjectDirectory, String configFilePrefix) {
    this.directory = zipOrProjectDirectory;
    this.configFilePrefix = configFilePrefix;
  }

  @Override
  public String toString() {
    // For a path ending in app.zip and the prefix deploy.options this gives
    // "app.zip/deploy.options".
    return this.directory.getFileName() + "/" + configFilePrefix;
  }

  /**
   * @return {@link DeploymentOptions} if the file is present and could be read
   */
  public DeploymentOptions parse() {
    // A regular file is opened as a zip archive; here any exception, including one thrown while
    // parsing, is logged and gives null.
    if (Files.isRegularFile(directory)) {
      try (ZipFile zip = new ZipFile(directory.toFile())) {
        ZipEntry zipEntry = zip.getEntry(configFilePrefix + FILE_EXTENSION);
        if (zipEntry == null) {
          return null;
        }
        try (var in = zip.getInputStream(zipEntry)) {
          return parse(in);
        }
      } catch (Exception ex) {
        LOGGER.error("Could not read " + directory, ex);
        return null;
      }
    }

    // In the directory branch only IOException is caught, so parse failures such as a failed cast
    // or enum lookup reach the caller.
    var file = directory.resolve(configFilePrefix + FILE_EXTENSION);
    if (Files.exists(file)) {
      try (var in = Files.newInputStream(file)) {
        return parse(in);
      } catch (IOException ex) {
        LOGGER.error("Could not read " + file, ex);
      }
    }
    return null;
  }

  public static DeploymentOptions parse(InputStream in) {
    // The YAML root must be a mapping or the cast throws; if the loader returns null, the builder
    // treats it as an empty map and yields its defaults.
    @SuppressWarnings("unchecked")
    Map<String, Object> yaml = (Map<String, Object>) new SafeYaml().load(in);
    ValidatedOptionsBuilder builder = new ValidatedOptionsBuilder(yaml);
    return builder.toDeploymentOptions();
  }
}
