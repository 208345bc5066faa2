/*
 * Declares one action that applies a named color to an artefact.
 */
package ch.veltavan.ivy.process.model.diagram.color;

public interface DiagramArtefactOperator
{
  void colorize(String name);
}
