package ch.veltavan.ivy.process.schema.visual;

import ch.veltavan.ivy.process.schema.hint.MultiLine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the layout of a process model, which supports lanes without any connections or attached elements.
 * These lanes are primarily used to organize and visually represent the structure of the model.
 */
public class LayoutSchema
{
  /**
   * Defines a lane definition
   */
  public List<LaneSchema> lanes = new ArrayList<>();
  /**
   * Specifies color identifiers and their corresponding RGB values in the process model
   */
  public Map<String, String> colors = new LinkedHashMap<>();

  /**
   * Defines a lane definition
   */
  public static class LaneSchema
  {
    /**
     * Specifies the lane’s caption
     */
    @MultiLine
    public String name = "";
    /**
     * Specifies the lane description
     */
    @MultiLine
    public String description = "";
    /**
     * Determines the lane’s location within the surrounding boundary
     */
    public int offset = 0;
    /**
     * Sets the size of the lane
     */
    public int size;
    /**
     * Defines the lane’s color identifier
     */
    public String color = "";
    /**
     * Allows nesting of lanes within a list
     */
    public List<LaneSchema> lanes;
  }
}
