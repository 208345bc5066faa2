/*
 * Describes one configuration property: its value format and type, description, default, allowed
 * and example values, and UI flags. Instances are built through Builder, whose defaults are empty
 * strings, STRING format and empty lists. The format and type setters overwrite each other, so the
 * later call wins. Only defaultValue can change after construction. isMissing takes no part in
 * equality, and hashCode also leaves out exampleValues.
 */
package ch.veltavan.ivy.configuration.meta;

import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.meta.EnumVarType;
import ch.veltavan.ivy.configuration.restricted.meta.ExpressionVarType;
import ch.veltavan.ivy.configuration.restricted.meta.FileVarType;
import ch.veltavan.ivy.configuration.restricted.meta.VarType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Metadata {

  /**
   * Not final because setDefaultValue replaces it, as ConfigurationMetadata.overrideDefault does
   * with a configured value.
   */
  private String defaultValue;
  private final String description;
  private final ConfigValueFormat configValueFormat;
  private final List<String> enumerationValues;
  private final List<String> exampleValues;
  private final VarType type;
  private final boolean restartRequired;
  private final boolean isMissing;
  private final boolean directoryBrowser;

  /**
   * Called only from Builder.toMetadata. The lists are stored exactly as passed, so they are
   * shared with the builder's caller.
   */
  private Metadata(
          ConfigValueFormat configValueFormat, String description, String defaultValue,
          List<String> enumerationValues, List<String> exampleValues,
          boolean restartRequired, VarType type, boolean isMissing, boolean directoryBrowser) {
    this.configValueFormat = configValueFormat;
    this.defaultValue = defaultValue;
    this.description = description;
    this.enumerationValues = enumerationValues;
    this.exampleValues = exampleValues;
    this.restartRequired = restartRequired;
    this.type = type;
    this.isMissing = isMissing;
    this.directoryBrowser = directoryBrowser;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public String description() {
    return description;
  }

  public boolean isMissing() {
    return isMissing;
  }

  /**
   * Returns a fresh copy on each call, so callers cannot change the stored list. Builder accepts
   * null lists, and a null list makes this throw NullPointerException.
   */
  public List<String> enumerationValues() {
    return new ArrayList<>(enumerationValues);
  }

  public List<String> exampleValues() {
    return new ArrayList<>(exampleValues);
  }

  public boolean isPassword() {
    if (configValueFormat == ConfigValueFormat.PASSWORD) {
      return true;
    }
    return false;
  }

  public boolean isKeyValue() {
    if (configValueFormat == ConfigValueFormat.KEYVALUE) {
      return true;
    }
    return false;
  }

  public boolean isBoolean() {
    if (configValueFormat == ConfigValueFormat.BOOLEAN) {
      return true;
    }
    return false;
  }

  public boolean isNumber() {
    if (configValueFormat == ConfigValueFormat.NUMBER) {
      return true;
    }
    return false;
  }

  public boolean isDropdown() {
    if (configValueFormat == ConfigValueFormat.ENUMERATION) {
      return true;
    }
    return false;
  }

  /**
   * True only when the format is null, which happens through Builder.format(null) or a type whose
   * getFormat returns null.
   */
  public boolean isObject() {
    if (configValueFormat == null) {
      return true;
    }
    return false;
  }

  public ConfigValueFormat format() {
    return configValueFormat;
  }

  public String defaultValue() {
    return defaultValue;
  }

  public boolean isRestartRequired() {
    return restartRequired;
  }
  
  public boolean isDirectoryBrowser() {
    return directoryBrowser;
  }

  /**
   * Returns an empty string for any type other than FileVarType.
   */
  public String fileExtension() {
    if (this.type instanceof FileVarType varType) {
      return varType.getExtension();
    }
    return "";
  }

  /**
   * Returns the raw expression text for an ExpressionVarType, and an empty string otherwise.
   */
  public String unresolvedValue() {
    if (this.type instanceof ExpressionVarType varType) {
      return varType.getRawValue();
    }
    return "";
  }

  public VarType type() {
    return type;
  }

  public static Builder create() {
    return new Builder();
  }

  public static class Builder {
    private String defaultValue = "";
    private String description = "";
    private ConfigValueFormat format = ConfigValueFormat.STRING;
    private List<String> enumerationValues = List.of();
    private List<String> exampleValues = List.of();
    /**
     * Starts in step with the STRING default format, so a builder with no format or type call is
     * consistent.
     */
    private VarType type = new VarType(ConfigValueFormat.STRING);
    private boolean restartRequired = false;
    private boolean isMissing = false;
    private boolean directoryBrowser = false;

    public Builder defaultValue(String defaultValue) {
      this.defaultValue = defaultValue;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    /**
     * Also replaces the type with a plain VarType, which drops any subtype set earlier:
     * type(fileType).format(STRING) loses the file extension. Call format before type when both
     * are used.
     */
    public Builder format(ConfigValueFormat format) {
      this.format = format;
      this.type = new VarType(format);
      return this;
    }

    public Builder enumerationValues(List<String> enumerationValues) {
      this.enumerationValues = enumerationValues;
      return this;
    }

    public Builder exampleValues(List<String> exampleValues) {
      this.exampleValues = exampleValues;
      return this;
    }

    /**
     * Takes the format from the type. For an EnumVarType it also replaces enumerationValues, and a
     * later enumerationValues call would override them again.
     */
    public Builder type(VarType type) {
      this.type = type;
      this.format = type.getFormat();
      if (type instanceof EnumVarType) {
        this.enumerationValues = ((EnumVarType) type).getValues();
      }
      return this;
    }

    public Builder restartRequired(boolean restartRequired) {
      this.restartRequired = restartRequired;
      return this;
    }

    public Builder isMissing(boolean isMissing) {
      this.isMissing = isMissing;
      return this;
    }
    
    public Builder directoryBrowser(boolean directoryBrowser) {
      this.directoryBrowser = directoryBrowser;
      return this;
    }

    /**
     * Each call builds a new instance from the current builder state, and the lists are passed on
     * without copying.
     */
    public Metadata toMetadata() {
      return new Metadata(
              format, description, defaultValue, enumerationValues, exampleValues, restartRequired, type, isMissing, directoryBrowser);
    }
  }

  /**
   * Hashes a subset of the fields that equals compares, so equal objects still get equal hash
   * codes.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder()
            .append(configValueFormat)
            .append(defaultValue)
            .append(description)
            .append(enumerationValues)
            .append(restartRequired)
            .append(type)
            .append(directoryBrowser)
            .toHashCode();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Compares exact classes, so an instance of a subclass never equals a Metadata.
    if (getClass() != obj.getClass()) {
      return false;
    }
    Metadata other = (Metadata) obj;
    return new EqualsBuilder()
            .append(configValueFormat, other.configValueFormat)
            .append(defaultValue, other.defaultValue)
            .append(description, other.description)
            .append(enumerationValues, other.enumerationValues)
            .append(exampleValues, other.exampleValues)
            .append(restartRequired, other.restartRequired)
            .append(type, other.type)
            .append(directoryBrowser, other.directoryBrowser)
            .isEquals();
  }

  /**
   * Prints only four fields. Format flags, type and examples are left out.
   */
  @Override
  public String toString() {
    return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("defaultValue", defaultValue)
            .append("description", description)
            .append("configValueFormat", configValueFormat)
            .append("enumerationValues", enumerationValues)
            .toString();
  }

}
