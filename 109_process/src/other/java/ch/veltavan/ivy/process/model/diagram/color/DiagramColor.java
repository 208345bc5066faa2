/*
 * Reads and writes one artefact's color reference, and lets callers define the referenced color in
 * the diagram's color store.
 */
package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class DiagramColor
{
  private final DiagramArtefactData data;
  private final DiagramArtefact artefact;

  public DiagramColor(DiagramArtefactData data, DiagramArtefact artefact)
  {
    this.data = data;
    this.artefact = artefact;
  }

  /**
   * Recolors the artefact through the diagram operator, then stores the name in the artefact data.
   */
  public void setReference(String name)
  {
    data.diagram().operate().on(artefact).colorize(name);
    data.colorRef().set(name);
  }

  public String getReference()
  {
    return data.colorRef().get();
  }

  /**
   * A missing or unset reference resolves to ColorVar.DEFAULT, because no stored name matches.
   */
  public ColorVar getVar()
  {
    return data.diagram().colors().get().named(getReference())
            .orElse(ColorVar.DEFAULT);
  }

  /**
   * A null color or one with blank css only points the artefact at default. Otherwise the
   * reference is set before the checks, a non-default color named default throws, and the store
   * replaces or adds it by name: ("red", "#f00") sets reference red, then updates the store.
   */
  public void setVar(ColorVar color)
  {
    var var = Optional.ofNullable(color)
            .filter(value -> !StringUtils.isBlank(color.getCss()))
            .orElse(ColorVar.DEFAULT);
    this.setReference(var.getName());
    if (color == null || StringUtils.isBlank(color.getCss()))
    {
      return;
    }

    if (color.getName().equals(ColorVar.DEFAULT.getName())
            && !color.equals(ColorVar.DEFAULT))
    {
      throw new RuntimeException("Redefining the color '"
              + ColorVar.DEFAULT.getName() + "' is not allowed.");
    }

    var store = data.diagram().colors().get();
    var updated = store.update(color);
    data.diagram().colors().set(updated);
  }

  @Override
  public String toString()
  {
    return "fluentColorAPI of " + data.pid();
  }
}
