package ch.veltavan.ivy.process.model.diagram.color;

import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Color access for a diagram artefact.
 */
public class DiagramColor {

  private final DiagramArtefactData data;
  private DiagramArtefact artefact;

  /**
   * Color instance for some artifact
   * @param data shared underlying data of the colored artifact
   * @param artefact which gets colorized
   */
  public DiagramColor(DiagramArtefactData data, DiagramArtefact artefact) {
    this.data = data;
    this.artefact = artefact;
  }

  /**
   * Colorize this element.
   * @param name of the color definition
   */
  public void setReference(String name) {
    // The diagram is colorized before the local reference is updated. If colorize throws,
    // getReference still returns the previous name.
    data.diagram.operatorFor(artefact).colorize(name);
    data.colorRef.set(name);
  }

  /**
   * The current name of the color this {@link DiagramArtefact} currently has.
   * 
   * Note that the returned name is not checked, so it may point to variable that does not exist.
   * In that case the {@link ColorVar#DEFAULT} will be used.
   * 
   * @return a name of a color from the colors of the diagram
   */
  public String getReference() {
    return data.colorRef.get();
  }
  
  /**
   * The current color this {@link DiagramArtefact} currently has.
   * If no color can be found the {@link ColorVar#DEFAULT} is returned
   * @return a color
   */
  public ColorVar getVar() {
    return data.diagram.colors()
            .get()
            .named(this.getReference())
            .orElse(ColorVar.DEFAULT);
  }

  /**
   * Color this element.
   * A color with the given name will be created or updated if such a color already exists.
   * 
   * The {@link ColorVar#DEFAULT} color can not be redefined.
   * @param color updated or new color definition
   */
  public void setVar(ColorVar color) {
    // A null color or blank css falls back to the DEFAULT name. The element is re-referenced but
    // nothing is stored in the diagram colors.
    var var = Optional.ofNullable(color)
            .filter(value -> !StringUtils.isBlank(color.getCss()))
            .orElse(ColorVar.DEFAULT);
    setReference(var.getName());

    if (color == null || StringUtils.isBlank(color.getCss())) {
      return;
    }

    // The reference has already been switched by setReference before this check. It stays switched
    // when the exception is thrown.
    if (color.getName().equals(ColorVar.DEFAULT.getName()) &&
            !color.equals(ColorVar.DEFAULT)) {
      throw new RuntimeException(new StringBuilder()
              .append("Redefining the color '")
              .append(ColorVar.DEFAULT.getName())
              .append("' is not allowed.")
              .toString());
    }

    // The whole color set is read, the given color is created or replaced by name, and the result
    // is written back.
    var store = data.diagram.colors().get();
    var updated = store.update(color);
    data.diagram.colors().set(updated);
  }

  @Override
  public String toString() {
    return new StringBuilder()
            .append("fluentColorAPI of ")
            .append(data.pid)
            .toString();
  }
}
