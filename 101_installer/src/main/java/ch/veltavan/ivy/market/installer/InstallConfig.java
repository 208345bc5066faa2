/*
 * Groups install options under a label and tooltip; each option pairs a fixed key, type and label
 * with a value that setValue can change in place.
 */
package ch.veltavan.ivy.market.installer;

import java.util.List;

public class InstallConfig {
  public static class ConfigValue {
    public enum ConfigType {BOOLEAN};
    private final String key;
    private Object value;
    private final ConfigType type;
    private final String label;

    public ConfigValue(String key, Object value, ConfigType type, String label) {
      super();
      this.key = key;
      this.value = value;
      this.type = type;
      this.label = label;
    }

    public String key() {
      return key;
    }

    public Object value() {
      return value;
    }

    public ConfigType type() {
      return type;
    }

    public String label() {
      return label;
    }

    /**
     * The only setter on an option; key, type and label stay as constructed.
     */
    public void setValue(Object value) {
      this.value = value;
    }
  }

  /**
   * Shared instance with no options; List.of() makes its list immutable, and its label and tooltip
   * are empty strings.
   */
  public static final InstallConfig EMPTY = new InstallConfig(List.of(), "", "");
  private final List<ConfigValue> values;
  private final String label;
  private final String toolTip;

  public InstallConfig(List<ConfigValue> values, String label, String toolTip) {
    this.values = values;
    this.label = label;
    this.toolTip = toolTip;
  }

  public List<ConfigValue> values() {
    return values;
  }

  public String label() {
    return label;
  }

  public String toolTip() {
    return toolTip;
  }
}
