package ch.veltavan.ivy.yaml.restricted;

import ch.veltavan.api.API;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.BaseConstructor;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Replacement of {@link Yaml} that restricts the constructor features to the ones of
 * {@link SafeConstructor}, so that yaml of an unknown creator can be parsed safely.
 *
 * A plain {@link Constructor} is rejected.
 */
public class SafeYaml extends Yaml
{
  public SafeYaml() {
    // Each constructor builds its own SafeConstructor, so a caller cannot bring in a plain
    // Constructor through these overloads.
    super(new SafeConstructor(new LoaderOptions()));
  }

  public SafeYaml(DumperOptions dumperOptions) {
    super(new SafeConstructor(new LoaderOptions()), new Representer(dumperOptions), dumperOptions);
  }

  public SafeYaml(DumperOptions dumperOptions, LoaderOptions loaderOptions) {
    super(new SafeConstructor(loaderOptions), new Representer(dumperOptions), dumperOptions);
  }

  public SafeYaml(BaseConstructor constructor) {
    super(constructor);
    // Java runs super(...) first, so the check can only follow it. In SnakeYAML, Constructor
    // extends SafeConstructor, so this rejects Constructor and its subclasses while
    // SafeConstructor itself passes.
    API.checkFalse(constructor instanceof Constructor,
            "It is not safe to use constructor class "+Constructor.class+" " +
            "instead use class "+SafeConstructor.class);
  }
}
