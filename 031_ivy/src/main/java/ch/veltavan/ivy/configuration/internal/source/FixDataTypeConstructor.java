/*
 * A restricted SnakeYAML constructor that keeps YAML timestamp scalars as their raw text instead
 * of converting them to date objects.
 */
package ch.veltavan.ivy.configuration.internal.source;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;

final class FixDataTypeConstructor extends SafeConstructor {
  FixDataTypeConstructor() {
    super(new LoaderOptions());
    // Replaces only the timestamp tag handler. All other tags keep SafeConstructor behaviour.
    this.yamlConstructors.put(Tag.TIMESTAMP, new FixDataTypeConstructor.TimestampConstruct());
  }

  private static final class TimestampConstruct extends AbstractConstruct {
    private TimestampConstruct() {
    }

    public Object construct(Node node) {
      // Timestamp nodes are always scalars, so the cast holds and the original text is returned
      // unchanged.
      return ((ScalarNode) node).getValue();
    }
  }
}
