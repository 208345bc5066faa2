package ch.veltavan.ivy.deployment.restricted;

import ch.veltavan.ivy.application.value.VersionRange;
import ch.veltavan.ivy.deployment.DeploymentOptions;
import ch.veltavan.ivy.deployment.DeploymentOptions.Builder;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetFileFormat;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetState;
import ch.veltavan.ivy.deployment.DeploymentOptions.TargetVersion;
import ch.veltavan.ivy.deployment.DeploymentOptions.TestUser;
import ch.veltavan.ivy.deployment.internal.auto.DeployOptionsYamlWriter;
import ch.veltavan.ivy.deployment.internal.auto.VersionRangeParser;

import java.io.IOException;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Builds {@link DeploymentOptions} from parameter values and writes them as Yaml</p>
 * 
 */
public class RuntimeOptionsBuilder
{
  /**
   * Created lazily on the first non-blank parameter. It stays null when every parameter is blank,
   * which is how toOptions knows to return empty.
   */
  private Builder builder;
  private String deployTestUsers;
  private String targetVersion;
  private String targetState;
  private String targetFileFormat;

  /**
   * Parses a {@link DeploymentOptions}
   * 
   * @param deployTestUsers name of a {@link TestUser}
   * @param targetVersion a version range either {@code 1.2} or {@code [1.2,1.3)} or the name of a {@link TargetVersion}
   * @param targetState name of a {@link TargetState}
   * @param targetFileFormat name of a {@link TargetFileFormat}
   */
  public RuntimeOptionsBuilder(String deployTestUsers, String targetVersion, String targetState, String targetFileFormat)
  {
    this.deployTestUsers = deployTestUsers;
    this.targetVersion = targetVersion;
    this.targetState = targetState;
    this.targetFileFormat = targetFileFormat;
  }

  private Builder builder()
  {
    if (builder == null)
    {
      builder = new Builder();
    }
    return builder;
  }

  /**
   * Creates a {@link DeploymentOptions} from the given parameters, empty if none is set
   * 
   */
  public Optional<DeploymentOptions> toOptions()
  {
    // Only non-blank parameters touch the builder. An unknown name passed to valueOf throws
    // IllegalArgumentException. A second call reuses the same builder.
    deployTestUsers();
    targetVersion();
    targetState();
    targetFileFormat();

    if (builder == null)
    {
      return Optional.empty();
    }

    return Optional.of(builder.toDeploymentOptions());
  }

  /**
   * Creates a Yaml string from a {@link DeploymentOptions}
   * 
   */
  public static String toYaml(DeploymentOptions opts) throws IOException
  {
    return DeployOptionsYamlWriter.toYaml(opts);
  }

  private void deployTestUsers()
  {
    // isNotBlank ignores null, empty and whitespace-only values.
    if (StringUtils.isNotBlank(deployTestUsers))
    {
      builder().deployTestUsers(TestUser.valueOf(deployTestUsers));
    }
  }

  private void targetVersion()
  {
    if (StringUtils.isNotBlank(targetVersion))
    {
      VersionRange versionRange = null;
      TargetVersion version;
      try
      {
        version = TargetVersion.valueOf(targetVersion);
      }
      catch (IllegalArgumentException ex)
      {
        // Any value that is not a TargetVersion name is parsed as a range, e.g. "1.2" or
        // "[1.2,1.3)", and the target version becomes RANGE.
        version = TargetVersion.RANGE;
        versionRange = new VersionRangeParser(targetVersion).parse();
        builder().targetVersionRange(versionRange);
      }

      // The literal name "RANGE" matches the enum but brings no range, so it is rejected.
      if (TargetVersion.RANGE == version && versionRange == null)
      {
        throw new IllegalArgumentException("Parameter 'targetVersion' with value 'RANGE' is not supported. "
                + "Provide a version range instead e.g. '1.2' or '[1.2,1.3)'");
      }
      builder().targetVersion(version);
    }
  }

  private void targetState()
  {
    if (StringUtils.isNotBlank(targetState))
    {
      builder().targetState(TargetState.valueOf(targetState));
    }
  }

  private void targetFileFormat()
  {
    if (StringUtils.isNotBlank(targetFileFormat))
    {
      builder().targetFileFormat(TargetFileFormat.valueOf(targetFileFormat));
    }
  }
}
