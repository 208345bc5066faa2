package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * The color of the element
 */
public class DiagramColor {

  private final DiagramArtefactData data;
  private final DiagramArtefact artefact;

  public DiagramColor(DiagramArtefactData data, DiagramArtefact artefact) {
    this.data = data;
    this.artefact = artefact;
  }

  /**
   * Sets a variable reference by name
   * @param name of a existing color
   */
  public void setReference(String name) {
    data.diagram().operate().on(artefact)
      .colorize(name);
    data.colorRef().set(name);
  }

  /**
   * @return the reference which might point to some not existing color
   */
  public String getReference() {
    return data.colorRef().get();
  }

  /**
   * @return the color var referenced
   */
  public ColorVar getVar() {
    return data.diagram().colors().get().named(getReference())
            .orElse(ColorVar.DEFAULT);
  }

  /**
   * Updates the value with a color variable, adding it when it is not yet defined.
   * Updates the value when a variable with defined color and matching name exists already.
   * @param color the color to set
   */
  public void setVar(ColorVar color) {
    // A null color or one with a blank css falls back to the default var, so a reference is set in
    // every case.
    var var = Optional.ofNullable(color)
            .filter(var2 -> !StringUtils.isBlank(color.getCss()))
            .orElse(ColorVar.DEFAULT);
    setReference(var.getName());
    // Such colors change only the reference; the color store is left untouched.
    if (color == null || StringUtils.isBlank(color.getCss())) {
      return;
    }
    // The default name may only be stored with exactly the default var. Any other definition under
    // that name throws, after the reference has already been set.
    if (color.getName().equals(ColorVar.DEFAULT.getName()) && !color.equals(ColorVar.DEFAULT)) {
      throw new RuntimeException("Redefining the color '"+ColorVar.DEFAULT.getName()+"' is not allowed.");
    }
    // Read, update and write back: the store is replaced as a whole, not changed in place.
    var store = data.diagram().colors().get();
    var updated = store.update(color);
    data.diagram().colors().set(updated);
  } 
  
  @Override
  public String toString() {
    return "fluentColorAPI of "+data.pid();
  }
  
}
