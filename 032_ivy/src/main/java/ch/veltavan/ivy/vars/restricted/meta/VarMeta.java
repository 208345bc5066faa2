/*
 * Holds a variable's value type and description as an immutable pair. Both are checked to be
 * non-null when built and never change afterwards, so setDescription returns a new instance.
 * Equality and hashing use both fields, and getDescLines splits the description into display
 * lines.
 */
package ch.veltavan.ivy.vars.restricted.meta;

import ch.veltavan.api.API;
import ch.veltavan.ivy.configuration.restricted.ConfigValueFormat;
import ch.veltavan.ivy.configuration.restricted.meta.VarType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class VarMeta {

  /**
   * Shared meta for plain string variables, with an empty description.
   */
  public static VarMeta STRING = new VarMeta(new VarType(ConfigValueFormat.STRING));
  private final VarType type;
  private final String description;

  public VarMeta(VarType type) {
    this(type, "");
  }

  /**
   * Meta information for a variable.
   *
   * @param type value type
   * @param description comment
   */
  public VarMeta(VarType type, String description) {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    API.checkParameterNotNull(description, "description");
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns a copy carrying the new text and leaves this instance unchanged, so callers must keep
   * the result.
   */
  public VarMeta setDescription(String comment) {
    return new VarMeta(type, comment);
  }

  /**
   * Blank or whitespace-only text gives an empty list. Otherwise the text is split on line feeds
   * and carriage returns are removed, so "a\r\nb" gives [a, b]; split drops trailing empty lines.
   */
  public List<String> getDescLines() {
    if (StringUtils.isBlank(description))
      return List.of();
    return Arrays.stream(description.split("\n"))
            .map(line -> Strings.CS.remove(line, "\r"))
            .collect(Collectors.toList());
  }

  public VarType getType() {
    return type;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    VarMeta other = (VarMeta)obj;
    if (Objects.equals(type, other.type)
            && Objects.equals(description, other.description)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, description);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }

}
