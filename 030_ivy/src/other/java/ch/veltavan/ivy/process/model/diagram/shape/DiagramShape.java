/*
 * Holds a shape's visual state, its bounds and lazily resolved symbols, and keeps that state in
 * step with the diagram. Each mutating method first passes the change to the operator from
 * getDiagram().operatorFor(this), then updates the local bounds or symbol. The other methods hand
 * out services or data from the same diagram. Equality combines the inherited artefact equality
 * with the visual data.
 */
package ch.veltavan.ivy.process.model.diagram.shape;

import ch.veltavan.api.API;
import ch.veltavan.ivy.process.model.NodeElement;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefact;
import ch.veltavan.ivy.process.model.diagram.DiagramArtefactData;
import ch.veltavan.ivy.process.model.diagram.edge.DiagramEdgeService;
import ch.veltavan.ivy.process.model.diagram.shape.service.NeighborCreatorService;
import ch.veltavan.ivy.process.model.diagram.symbol.Symbol;
import ch.veltavan.ivy.process.model.diagram.value.Bounds;
import ch.veltavan.ivy.process.model.diagram.value.Position;
import ch.veltavan.ivy.process.model.diagram.value.PositionDelta;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.process.model.value.Document;
import ch.veltavan.ivy.process.model.value.PID;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DiagramShape extends DiagramArtefact {

  private final VisualData visualData;

  public DiagramShape(DiagramArtefactData data, VisualData visualData) {
    super(data);
    API.checkParameterNotNull(visualData, "visualData");
    this.visualData = visualData;
  }

  public Bounds getBounds() {
    return visualData.bounds;
  }

  public void resize(Size newSize) {
    // An unchanged size returns early, so the operator is not called and the label is not moved.
    if (getBounds().getSize().equals(newSize)) {
      return;
    }
    getDiagram().operatorFor(this).resize(newSize);
    visualData.bounds = visualData.bounds.resize(newSize);

    // The label offset is set to half the new width, at zero vertical offset; a width of 30 gives
    // an offset of (15,0).
    getLabel().setPositionDelta(new PositionDelta(newSize.getWidth() / 2, 0));
  }

  public void resizeToDefaultSize() {
    // The operator picks the default size, and the local bounds take the size it returns.
    var newSize = getDiagram().operatorFor(this).resizeToDefaultSize();
    visualData.bounds = visualData.bounds.resize(newSize);
  }

  public void move(PositionDelta delta) {
    // An empty list excludes no edges from adjustment.
    move(delta, List.of());
  }

  public void move(PositionDelta delta, List<PID> notAdjustEdges) {
    getDiagram().operatorFor(this).move(delta, notAdjustEdges);
    visualData.bounds = visualData.bounds.shift(delta);
  }

  public void moveTo(Position newCenter) {
    moveTo(newCenter, List.of());
  }

  public void moveTo(Position newCenter, List<PID> notAdjustEdges) {
    getDiagram().operatorFor(this).moveTo(newCenter, notAdjustEdges);
    // The local bounds keep their size and only move their center.
    visualData.bounds = visualData.bounds.moveCenterTo(newCenter);
  }

  public void remove() {
    getDiagram().operatorFor(this).remove();
    visualData.bounds = Bounds.EMPTY;
  }

  public void redefine(Bounds newBounds) {
    // The operator is resized before it is moved, so the new center is applied to the shape at its
    // new size. The local bounds are then replaced outright with the given bounds.
    var operator = getDiagram().operatorFor(this);
    operator.resize(newBounds.getSize());
    operator.moveTo(newBounds.getCenter());
    visualData.bounds = newBounds;
  }

  public ShapeBoundaryEventService boundary() {
    return getDiagram().boundaryFor(this);
  }

  public DiagramEdgeService edges() {
    return getDiagram().edgesFor(this);
  }

  public Symbol getSymbol() {
    return visualData.symbol();
  }

  public Symbol getStandardElementSymbol() {
    return visualData.standardElementSymbol();
  }

  public Symbol getStandardElementTypeSymbol() {
    return visualData.standardElementTypeSymbol();
  }

  public Optional<URI> getCustomSymbol() {
    return visualData.customSymbol();
  }

  /**
   * Change the {@link Symbol} to an individual one
   * <p>
   * The standard element symbol is passed on as <code>null</code>.
   * </p>
   */
  public void changeSymbol(Symbol newSymbol) {
    // Picking the standard element symbol stores null. The cached symbol is then empty, so the
    // next getSymbol call fetches it again from the symbol supplier.
    if (newSymbol.equals(getStandardElementSymbol())) {
      newSymbol = null;
    }
    getDiagram().operatorFor(this).changeSymbol(newSymbol);
    visualData.symbol = newSymbol;
  }

  public List<Document> getDocuments() {
    return getDiagram().operatorFor(this).getDocuments();
  }

  public DiagramShapeUpdateService update() {
    return getDiagram().updateFor(this);
  }

  /**
   * The caller chooses N; if the element is of another type, the assignment at the call site fails
   * with a ClassCastException.
   */
  @SuppressWarnings("unchecked")
  public <N extends NodeElement> N getElement() {
    return (N) getDiagram().getElementFor(this);
  }

  public NeighborCreatorService add() {
    // Each call creates a new service bound to this shape.
    return new NeighborCreatorService(this);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }
    DiagramShape other = (DiagramShape) obj;
    return new EqualsBuilder()
        .appendSuper(super.equals(other))
        .append(visualData, other.visualData)
        .isEquals();
  }

  @Override
  public int hashCode() {
    return new HashCodeBuilder()
        .appendSuper(super.hashCode())
        .append(visualData.hashCode())
        .toHashCode();
  }

  /**
   * Bounds are public and mutable. The three symbols are fetched from the supplier on first access
   * and cached; null means not fetched yet.
   */
  public static final class VisualData {
    public Bounds bounds;
    public final Supplier<DiagramShapeSymbol> symbolSupplier;
    private Symbol symbol;
    private Symbol standardElementSymbol;
    private Symbol standardElementTypeSymbol;

    public VisualData(Bounds bounds, Supplier<DiagramShapeSymbol> symbolSupplier) {
      this.bounds = bounds;
      this.symbolSupplier = symbolSupplier;
    }

    Symbol symbol() {
      if (symbol == null) {
        symbol = symbolSupplier.get().getSymbol();
      }
      return symbol;
    }

    Symbol standardElementSymbol() {
      if (standardElementSymbol == null) {
        standardElementSymbol = symbolSupplier.get().getStandardElementSymbol();
      }
      return standardElementSymbol;
    }

    Symbol standardElementTypeSymbol() {
      if (standardElementTypeSymbol == null) {
        standardElementTypeSymbol = symbolSupplier.get().getStandardElementTypeSymbol();
      }
      return standardElementTypeSymbol;
    }

    Optional<URI> customSymbol() {
      // Not cached: each call asks the supplier again.
      return symbolSupplier.get().getCustomIcon();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || VisualData.class != obj.getClass()) {
        return false;
      }
      VisualData other = (VisualData) obj;
      // The accessors are called on both objects, so comparing can trigger supplier lookups. The
      // custom symbol is not compared.
      if (Objects.equals(bounds, other.bounds)
          && Objects.equals(standardElementSymbol(), other.standardElementSymbol())
          && Objects.equals(standardElementTypeSymbol(), other.standardElementTypeSymbol())
          && Objects.equals(symbol(), other.symbol())) {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Uses the same four values as equals, so equal objects hash alike.
      return Objects.hash(bounds, standardElementSymbol(), standardElementTypeSymbol(), symbol());
    }
  }
}
