/*
 * Stores and returns a diagram's color variables, and narrows them to the colors that elements of
 * the diagram's process actually reference.
 */
package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;

import java.util.Objects;
import java.util.stream.Collectors;

public interface ColorService
{
  void set(ColorVars vars);
  ColorVars get();
  ColorVars getReferenced();
  
  /**
   * Collects the color reference name of every hierarchic element found deep in the process that
   * has an artefact here, then keeps the stored colors carrying one of those names, in stored
   * order.
   */
  default ColorVars getReferenced(Diagram diagram)
  {
    var all = get();
    var colorRefs = diagram.getProcess().search()
    .type(HierarchicElement.class).findDeep().stream()
    .map(diagram::getArtefact)
    .filter(Objects::nonNull)
    .map(art -> art.color().getReference())
    .collect(Collectors.toSet());
    var referenced = all.stream().filter(color -> colorRefs.contains(color.getName())).collect(Collectors.toList());
    return new ColorVars(referenced); 
  }
}
