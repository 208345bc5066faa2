/*
 * Validates an app.yaml file against the latest app schema and reports problems only as log
 * warnings, never as exceptions. The schema validator is loaded once at class initialisation; if
 * loading fails it stays null and every file is then treated as valid.
 */
package ch.veltavan.ivy.application.config.schema.impl;

import ch.veltavan.ivy.config.schema.validation.SchemaValidator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Validates app.yaml files against the {@link AppYamlSchema}
 * and logs the found issues.
 */
public class AppYamlValidator
{

  /**
   * Declared before LOGGER, so load() runs while LOGGER is still null and must not log.
   */
  private static final SchemaValidator APP_VALIDATOR = load();

  private static SchemaValidator load()
  {
    return new Measure("load json-schema of " + AppYamlSchema.APP_URI).supplier(() -> {
      try
      {
        return SchemaValidator.forUri(AppYamlSchema.APP_URI);
      }
      catch (Exception ex)
      {
        return null;
      }
    });
  }

  private static final Logger LOGGER = Logger.getLogger(AppYamlValidator.class);

  public void validateToLog(Path path)
  {
    try
    {
      List<String> issues = validate(path);
      if (!issues.isEmpty())
      {
        // Each issue goes on its own line under one warning.
        LOGGER.warn("Invalid configuration in "+path+":\n" + issues.stream().collect(Collectors.joining("\n")));
      }
    }
    catch (Exception ex)
    {
      LOGGER.warn("Failed to validate "+ path, ex);
    }
  }

  private List<String> validate(Path path)
  {
    if (APP_VALIDATOR == null)
    {
      return List.of();
    }
    return APP_VALIDATOR.validateYaml(path);
  }
}
