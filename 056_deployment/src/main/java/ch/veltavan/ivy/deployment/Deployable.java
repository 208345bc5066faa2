/*
 * Bundles an application name, a file path, deployment options and a set of application deployment
 * flags into one record, assembled through the nested builder. The builder cleans the name and
 * starts its flag set from the shared defaults. Callers then add or remove flags before calling
 * toDeployable.
 */
package ch.veltavan.ivy.deployment;

import ch.veltavan.ivy.deployment.app.impl.ApplicationDeployment;

import java.nio.file.Path;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;

/**
 * A set of Process Model Versions to deploy including all parameters that are required for deployment into an Application.
 */
public record Deployable(String appName, Path fileToDeploy, DeploymentOptions deployOptions, EnumSet<ApplicationDeployment.Option> options) {

  public static Builder create() {
    return new Builder();
  }

  /**
   * Returns only the last path element, so a path ending in projects/demo.zip yields demo.zip; a
   * path with no name elements makes getFileName return null and this call throws.
   */
  public String getName() {
    return fileToDeploy.getFileName().toString();
  }

  @Override
  public String toString() {
    return fileToDeploy.toString();
  }

  public static final class Builder {
    private static final int MAX_LENGTH_APP_NAME = 40;
    private String appName;
    private Path fileToDeploy;
    private DeploymentOptions deployOptions;
    /**
     * Copied from DEFAULTS so that each builder can add or remove flags without touching the
     * shared unmodifiable set.
     */
    private final EnumSet<ApplicationDeployment.Option> options
            = EnumSet.copyOf(ApplicationDeployment.Option.DEFAULTS);

    public Builder appName(String appName) {
      // Null becomes empty, then every run of characters other than ASCII letters, digits,
      // underscore and hyphen is dropped, so "my app!v2" becomes "myappv2"; the result is then cut
      // to at most 40 characters.
      appName = StringUtils.defaultString(appName).replaceAll("[^\\p{Alnum}_-]+", "");
      this.appName = StringUtils.left(appName, MAX_LENGTH_APP_NAME);
      return this;
    }

    public Builder fileToDeploy(Path fileToDeploy) {
      this.fileToDeploy = fileToDeploy;
      return this;
    }

    public Builder deployOptions(DeploymentOptions deployOptions) {
      this.deployOptions = deployOptions;
      return this;
    }

    /**
     * Passing false adds nothing and does not remove a flag that is already set.
     */
    public Builder onlyDeployIfProjectHashHasChanged(boolean only) {
      if (only) {
        options.add(ApplicationDeployment.Option.ONLY_DEPLOY_IF_HASH_HAS_CHANGED);
      }
      return this;
    }

    public Builder doNotWaitForPmvActivation() {
      options.remove(ApplicationDeployment.Option.WAIT_FOR_ACTIVATION);
      return this;
    }

    /**
     * The record receives the builder's own EnumSet, so builder calls made after this also change
     * the returned record's options.
     */
    public Deployable toDeployable() {
      return new Deployable(appName, fileToDeploy, deployOptions, options);
    }
  }
}
