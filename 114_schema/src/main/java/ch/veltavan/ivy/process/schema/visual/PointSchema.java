package ch.veltavan.ivy.process.schema.visual;

/**
 * Represents the position for a customizable location.
 *
 * @param x the x coordinate of the point
 * @param y the y coordinate of the point
 */
public record PointSchema(int x, int y)
{}
