package ch.veltavan.ivy.process.schema.visual;

import ch.veltavan.ivy.process.schema.hint.MultiLine;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Defines the exact size, location, and visible label position for its associated element.
 */
public class NodeShapeSchema
{
  /**
   * The position of the node
   */
  @JsonProperty(required = true)
  public PointSchema at;
  /**
   * The size of the node
   */
  public SizeSchema size;
  /**
   * Defines the precise position of the element label
   */
  public PointSchema labelOffset;
  /**
   * A html description for the node
   */
  @MultiLine
  public String description;
  /**
   * A color identifier for the node
   */
  public String color;
  /**
   * An icon reference for the node
   */
  public String icon;

  /**
   * Record, so equals compares width and height by value.
   */
  public static record SizeSchema(int width, int height)
  {
  }

  /**
   * Hashes the same six fields that equals compares, so equal shapes hash alike.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(at, size, labelOffset, description, color, icon);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Requires the exact class, so a subclass instance never equals a NodeShapeSchema.
    if (getClass() != obj.getClass())
    {
      return false;
    }
    NodeShapeSchema other = (NodeShapeSchema) obj;
    // Points and sizes are records, so they compare by coordinates.
    if (!Objects.equals(at, other.at) ||
            !Objects.equals(size, other.size) ||
            !Objects.equals(labelOffset, other.labelOffset) ||
            !Objects.equals(description, other.description) ||
            !Objects.equals(color, other.color) ||
            !Objects.equals(icon, other.icon))
    {
      return false;
    }
    return true;
  }

}
