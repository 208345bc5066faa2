/*
 * Turns a parsed options config into DeploymentOptions, rejecting unknown option names. The
 * constructor does all the work: it validates names first, then copies deployTestUsers and the
 * three target settings into a builder started from DeploymentOptions.create(). Options absent
 * from the config leave the builder's own values unchanged. Allowed top-level names are target,
 * configuration and deployTestUsers. Under target, only version, state and fileFormat are allowed.
 * Names under configuration are never rejected, but the legacy ones log a deprecation.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.config.IConfig;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.Builder;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetFileFormat;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetState;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions.TestUser;
import ch.veltavan.ivy.log.deprecation.DeprecationLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ValidatedOptionsBuilder
{
  /**
   * Names allowed under "target"; any other name there is rejected.
   */
  private static final Set<String> VALID_TARGET_NAMES;
  static
  {
    Set<String> validTargetNames = new HashSet<>(Arrays.asList("version", "state", "fileFormat"));
    VALID_TARGET_NAMES = Collections.unmodifiableSet(validTargetNames);
  }
  
  /**
   * Old names under "configuration" that are still accepted but logged as deprecated for removal.
   */
  private static final Set<String> LEGACY_CONFIGURATION_NAMES;
  static
  {
    Set<String> legacyConfigurationNames = new HashSet<>(Arrays.asList("overwrite", "cleanup"));
    LEGACY_CONFIGURATION_NAMES = Collections.unmodifiableSet(legacyConfigurationNames);
  }
  
  private static final Set<String> VALID_NAMES;
  static
  {
    Set<String> validNames = new HashSet<>(Arrays.asList("target", "configuration", "deployTestUsers"));
    VALID_NAMES = Collections.unmodifiableSet(validNames);
  }

  private final IConfig config;
  private final Builder optionsBuilder;

  public ValidatedOptionsBuilder(IConfig config)
  {
    this.optionsBuilder = DeploymentOptions.create();

    this.config = config;

    // Validation comes first, so an unknown name aborts construction before any value reaches the
    // builder.
    this.validateNames();
    this.deployTestUsers();
    this.targetVersion();
    this.targetState();
    this.targetFileFormat();
  }

  private void validateNames()
  {
    config.names().forEach(this::validateName);
  }

  private void validateName(String name)
  {
    validateName("", name, VALID_NAMES);
    
    // Only configuration and target have their nested names examined; children of deployTestUsers
    // are not checked.
    if ("configuration".equals(name))
    {
      config.path(name).names().forEach(this::validateConfigurationName);
    }
    else if ("target".equals(name))
    {
      config.path(name).names().forEach(this::validateTargetName);
    }
  }
  
  @SuppressWarnings("deprecation")
  private void validateConfigurationName(String name)
  {
    // Names under configuration other than the legacy ones pass without any message.
    if (LEGACY_CONFIGURATION_NAMES.contains(name))
    {
      DeprecationLogger.deprecatedFeature("'"+name+"' feature", "DeploymentOptions")
      .forRemoval()
      .message("The usage of the configuration deployment options is no longer supported")
      .log();
    }
  }
  
  private void validateTargetName(String name)
  {
    validateName("target", name, VALID_TARGET_NAMES);
  }

  private void validateName(String parentName, String name, Set<String> validNames)
  {
    // Example: "target.foo" fails with "Unknown deployment option 'target.foo'. Valid target
    // options are ...", listing the names in the set's iteration order, which a HashSet does not
    // fix.
    if (!validNames.contains(name))
    {
      if (StringUtils.isNotBlank(parentName))
      {
        throw new IllegalArgumentException(
                "Unknown deployment option '"+parentName+"."+name+"'. Valid "+parentName+" options are " + String.join(", ", validNames));
      }
      else 
      {
        throw new IllegalArgumentException(
          "Unknown deployment option '"+name+"'. Valid options are " + String.join(", ", validNames));
      }
    }
  }
  
  private void deployTestUsers()
  {
    var deployTestUsers = config.path("deployTestUsers");
    if (deployTestUsers.hasValue())
    {
      // The value is checked against TestUser before asEnum converts it, with TestUser.AUTO passed
      // as the fallback.
      deployTestUsers.checkEnum(TestUser.class);
      optionsBuilder.deployTestUsers(deployTestUsers.asEnum(TestUser.class, TestUser.AUTO));
    }
  }

  private void targetVersion()
  {
    var targetVersionConfig = config.path("target").path("version");
    if (!targetVersionConfig.hasValue())
    {
      return;
    }
    // A null result means the text is not a TargetVersion name, so it is read as a version range
    // in the else branch.
    TargetVersion target = targetVersionConfig.asEnum(TargetVersion.class, null);
    if (target != null)
    {
      if (target == TargetVersion.RANGE)
      {
        // a plain RANGE without a range value is treated as AUTO
        target = TargetVersion.AUTO;
      }
      optionsBuilder.targetVersion(target);
    }
    else 
    {
      // An explicit range value sets both the RANGE target and the parsed range that
      // ExistingPmvProvider later searches with.
      optionsBuilder.targetVersion(TargetVersion.RANGE);
      optionsBuilder.targetVersionRange(new VersionRangeParser(targetVersionConfig.asString()).parse());
    }
  }
  
  private void targetState()
  {
    var targetStateConfig = config.path("target").path("state");
    if (!targetStateConfig.hasValue())
    {
      // An absent value returns early and leaves the builder's state untouched.
      return;
    }
    targetStateConfig.checkEnum(TargetState.class);
    optionsBuilder.targetState(targetStateConfig.asEnum(TargetState.class, TargetState.ACTIVE_AND_RELEASED));
  }
  
  private void targetFileFormat()
  {
    var targetFileConfig = config.path("target").path("fileFormat");
    if (!targetFileConfig.hasValue())
    {
      return;
    }
    // As with the state, the value is checked against the enum before conversion, with
    // TargetFileFormat.AUTO as the fallback passed to asEnum.
    targetFileConfig.checkEnum(TargetFileFormat.class);
    optionsBuilder.targetFileFormat(targetFileConfig.asEnum(TargetFileFormat.class, TargetFileFormat.AUTO));
  }

  public DeploymentOptions toDeploymentOptions()
  {
    return optionsBuilder.toDeploymentOptions();
  }
}
