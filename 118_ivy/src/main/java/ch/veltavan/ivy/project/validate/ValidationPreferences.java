package ch.veltavan.ivy.project.validate;

import ch.veltavan.ivy.components.style.EclipsePreferences;

import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Hard-coded preferences parser of the Eclipse Validation Framework (EVF);
 * reads the "manual build" and "auto build" flags of a validator from the project settings.
 */
class ValidationPreferences
{
  private EclipsePreferences wstPrefs;

  ValidationPreferences(IProject project)
  {
    wstPrefs = new EclipsePreferences(project.getProject(), "org.eclipse.wst.validation", "org.eclipse.wst.validation");
  }

  private boolean hasProjectSettings()
  {
    // Boolean.parseBoolean gives false for a missing value or anything other than "true", ignoring
    // case.
    return Boolean.parseBoolean(this.wstPrefs.get(new QualifiedName(null, "override")));
  }

  boolean isAutoBuildEnabled(Class<?> validator)
  {
    if (!hasProjectSettings())
    {
      return true;// enabled, when the project does not override the settings
    }
    return readSettingsFor(validator.getName())
      .<Boolean> map(setting -> setting.autoBuild)
      .orElseGet(() -> Boolean.TRUE);// enabled, when there are no settings for this validator
  }

  Optional<ValidatorSettings> readSettingsFor(String validatorId)
  {
    // Key is "vals/<validator class name>/global". A value shorter than two characters counts as
    // no settings.
    String value = wstPrefs.get(new QualifiedName(null, "vals/" + validatorId + "/global"));
    if (value == null || value.length() < 2)
    {
      return Optional.empty();
    }
    return Optional.of(new ValidatorSettings(value));
  }

  static class ValidatorSettings
  {
    public final boolean manualBuild;
    public final boolean autoBuild;

    /**
     * First character is manual build, second is auto build; e.g. "TF" means manual on, auto off.
     */
    private ValidatorSettings(String value)
    {
      manualBuild = parse(value.charAt(0));
      autoBuild = parse(value.charAt(1));
    }

    private static boolean parse(char c)
    {
      // Only an uppercase 'T' enables. Any other character, including 't', disables.
      if (c == 'T')
      {
        return true;
      }
      return false;
    }
  }
}
