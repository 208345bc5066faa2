package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.ivy.process.model.HierarchicElement;
import ch.veltavan.ivy.process.model.diagram.Diagram;

import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Service to get the colors
 */
public interface ColorService {

  /**
   * Directly replace the current colors
   * @param colors the new colors store
   */
  void set(ColorVars colors);
  
  /**
   * @return all current vars
   */
  ColorVars get();

  /**
   * @return Vars referenced from any element
   */
  ColorVars getReferenced();

  /**
   * @param diagram the diagram to filter for
   * @return Vars referenced from the given diagram
   */
  @SuppressWarnings("unlikely-arg-type")
  default ColorVars getReferenced(Diagram diagram) {
    var all = get();
    // Gathers the color reference of every hierarchic element found by the deep search; elements
    // without an artefact in this diagram are skipped.
    var colorRefs = diagram.getProcess().search().type(HierarchicElement.class).findDeep()
      .stream()
      .map(diagram::getArtefact)
      .filter(Objects::nonNull)
      .map(art -> art.color().getReference())
      .collect(Collectors.toSet());
    // Keeps the order of all vars; references that name no existing var are ignored.
    var referenced = all.stream()
      .filter(color -> colorRefs.contains(color.getName()))
      .collect(Collectors.toList());
    return new ColorVars(referenced);
  }
  
}
