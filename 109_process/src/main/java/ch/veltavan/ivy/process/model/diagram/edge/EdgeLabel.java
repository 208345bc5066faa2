/*
 * An edge label's text together with its position along the edge.
 */
package ch.veltavan.ivy.process.model.diagram.edge;

public record EdgeLabel(String text, EdgeLabelPosition position)
{
}
