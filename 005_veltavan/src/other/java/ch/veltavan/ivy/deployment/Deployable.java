/*
 * Bundles what is deployed (a file), where it goes (a DeployTarget) and how (DeploymentOptions).
 * It is built through a fluent builder whose options default to DeploymentOptions.DEFAULT.
 */
package ch.veltavan.ivy.deployment;

import java.nio.file.Path;

public record Deployable(DeployTarget target, Path fileToDeploy, DeploymentOptions options) {

  public static Builder create() {
    return new Builder();
  }

  /**
   * Only the last path element is returned, so /deploy/app.iar gives app.iar; toString instead
   * prints the whole path.
   */
  public String getName() {
    return fileToDeploy.getFileName().toString();
  }

  @Override
  public String toString() {
    return fileToDeploy.toString();
  }

  public static final class Builder {
    private DeployTarget target;
    private Path fileToDeploy;
    private DeploymentOptions options = DeploymentOptions.DEFAULT;
    
    public Builder target(DeployTarget target) {
      this.target = target;
      return this;
    }
    
    public Builder fileToDeploy(Path fileToDeploy) {
      this.fileToDeploy = fileToDeploy;
      return this;
    }
    
    public Builder options(DeploymentOptions options) {
      this.options = options;
      return this;
    }
    
    public Deployable toDeployable() {
      return new Deployable(target, fileToDeploy, options);
    }
  }
}
