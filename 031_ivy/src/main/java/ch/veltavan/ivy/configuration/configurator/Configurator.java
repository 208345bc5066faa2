package ch.veltavan.ivy.configuration.configurator;

import java.net.URL;
import java.util.List;

/**
 * A Configurator provides where is need to view, set and analyze (possible/other) configurations.
 */
public interface Configurator
{
  /**
   * Returns an URL to a YAML file which does define the content of the {@link Configurator}.
   * <p>
   * An implementation of this method should use code similar to the following,
   * where {@code configurator} is an instance of {@code Class<Configurator>}:
   * <pre>
   * URL url = configurator.getResource("configuration.yml");
   * </pre>
   * @return the definition file of an {@link Configurator}, or {@code null} if not defined.
   */
  URL configYaml();

  /**
   * Analyze the passed configuration against the stored configuration. The Changed keys will be given to this
   * configurator for further validation. For example it could check if all the changed keys are not breaking the
   * modification rules and could return an empty list otherwise return the given key.
   *
   * @param changedConfig the changed configuration
   * @return the key which are not meeting the specification of this configurator.
   */
  default List<String> analyze(Config changedConfig)
  {
    // By default every change is accepted. An empty list means no changed key breaks this
    // configurator's rules; override to return the offending keys.
    return List.of();
  }
}
