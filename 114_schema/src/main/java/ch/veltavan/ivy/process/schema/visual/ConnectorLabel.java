package ch.veltavan.ivy.process.schema.visual;

import ch.veltavan.ivy.process.schema.hint.MultiLine;

/**
 * Connector label text, placed by a percentage along the line plus an offset.
 */
public class ConnectorLabel
{
  /**
   * Defines the label for a connector
   */
  @MultiLine
  public String name;
  /**
   * Sets the position percentage along the connector line where the label will be placed
   */
  public Double segment;
  /**
   * The offset of the label position
   */
  public PointSchema offset;
}
