/*
 * Checks an application YAML file against the application JSON schema and logs any problems as
 * warnings instead of failing. The schema validator is loaded once when the class initializes; if
 * loading fails it stays null, and every validation then reports no issues.
 */
package ch.veltavan.ivy.application.config.schema;

import ch.veltavan.ivy.config.schema.validation.SchemaValidator;
import ch.veltavan.log.Logger;
import ch.veltavan.util.debug.Measure;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class AppYamlValidator
{
  private static final SchemaValidator APP_VALIDATOR = load();

  private static SchemaValidator load()
  {
    return new Measure("load json-schema of " + AppYamlSchema.APP_URI).supplier(() -> {
      try
      {
        return SchemaValidator.forUri(AppYamlSchema.APP_URI);
      }
      catch (Exception e)
      {
        return null;
      }
    });
  }

  /**
   * Static fields initialize in textual order, so this logger is still null while load() runs and
   * must not be used there.
   */
  private static final Logger LOGGER = Logger.getLogger(AppYamlValidator.class);

  public void validateToLog(Path path)
  {
    try
    {
      var issues = validate(path);
      if (!issues.isEmpty())
      {
        LOGGER.warn("Invalid configuration in " + path + ":\n" + issues.stream().collect(Collectors.joining("\n")));
      }
    }
    catch (Exception ex)
    {
      LOGGER.warn("Failed to validate " + path, ex);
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
