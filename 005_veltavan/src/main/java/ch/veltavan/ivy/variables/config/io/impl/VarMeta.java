/*
 * Holds a variable's type and description as an immutable pair, and the constructor rejects null
 * for either. setDescription returns a new instance instead of changing this one. Two instances
 * are equal when their class, type and description all match.
 */
package ch.veltavan.ivy.variables.config.io.impl;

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

public class VarMeta
{
  /**
   * Shared default with string format and an empty description.
   */
  public static VarMeta STRING = new VarMeta(new VarType(ConfigValueFormat.STRING));

  private final VarType type;
  private final String description;

  public VarMeta(VarType type) {
    this(type, "");
  }

  public VarMeta(VarType type, String description) {
    API.checkParameterNotNull(type, "type");
    this.type = type;
    API.checkParameterNotNull(description, "description");
    this.description = description;
  }

  public String getDescription()
  {
    return description;
  }

  public VarMeta setDescription(String comment)
  {
    return new VarMeta(type, comment);
  }

  /**
   * A blank description gives an empty list; otherwise the text is split on "\n" and each "\r" is
   * removed, so "a\r\nb" becomes ["a", "b"]. String.split drops trailing empty parts, so "a\n\n"
   * becomes ["a"].
   */
  public List<String> getDescLines() {
    if (StringUtils.isBlank(description)) {
      return List.of();
    }
    return Arrays.stream(description.split("\n"))
            .map(line -> Strings.CS.remove(line, "\r"))
            .collect(Collectors.toList());
  }

  public VarType getType()
  {
    return type;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing classes, not using instanceof, means an instance of a subclass is never equal to a
    // plain VarMeta.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final var other = (VarMeta) obj;
    if (Objects.equals(type, other.type) && Objects.equals(description, other.description)) {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(type, description);
  }

  @Override
  public String toString()
  {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.JSON_STYLE);
  }
}
