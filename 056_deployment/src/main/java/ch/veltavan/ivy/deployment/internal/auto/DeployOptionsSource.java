/*
 * Pairs a display name with a Supplier of optional deployment options; read calls the supplier
 * again on each call, so nothing is cached.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.deployment.DeploymentOptions;

import java.util.Optional;
import java.util.function.Supplier;

public interface DeployOptionsSource
{
  String name();

  Optional<DeploymentOptions> read();

  static DeployOptionsSource create(String name, Supplier<Optional<DeploymentOptions>> reader)
  {
    return new DeployOptionsSource()
    {
      @Override
      public String name()
      {
        return name;
      }

      @Override
      public Optional<DeploymentOptions> read()
      {
        return reader.get();
      }
    };
  }
}
