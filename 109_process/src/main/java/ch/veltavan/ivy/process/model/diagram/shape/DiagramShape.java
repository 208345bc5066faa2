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
import ch.veltavan.ivy.process.model.value.PID;

import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A diagram shape represents a graphical shape (node) within a diagram.
 * It stores all the required diagram relevant information (position)
 * associated with a `NodeElement`.
 */
public class DiagramShape extends DiagramArtefact
{
  private final VisualData visualData;
  
  public DiagramShape(DiagramArtefactData data, VisualData visualData)
  {
    super(data);
    // visualData must not be null, because all bounds and symbol accessors read from it.
    API.checkParameterNotNull(visualData, "visualData");
    this.visualData = visualData;
  }

  /**
   * The occupied space of this shape (without label)
   * @return bounds of the shape
   */
  public Bounds getBounds()
  {
    return visualData.bounds;
  }
  
  /**
   * Change the size of this shape
   * @param newSize size to change to
   */
  public void resize(Size newSize)
  {
    // When the size is unchanged, the method returns early, so neither the operator nor the label
    // position is touched.
    if (getBounds().getSize().equals(newSize))
    {
      return;
    }
    // The diagram is changed through the operator first, and the cached bounds are updated
    // afterwards so they match it.
    getDiagram().operate().on(this).resize(newSize);
    visualData.bounds = visualData.bounds.resize(newSize);
    // The label is re-anchored to half the new width, e.g. a width of 112 gives a delta of (56,0).
    getLabel().setPositionDelta(new PositionDelta(newSize.getWidth()/2,0));
  }

  /**
   * change the position of the shape within a
   * diagram.
   * The shape and all edges are moved accordingly.
   * @param delta to the current shape position
   */
  public void move(PositionDelta delta)
  {
    move(delta, List.of());
  }

  /**
   * Change the position of the shape within the diagram.
   * Only the edges not matching the provided filter are adjusted / moved.
   * @param delta to the current position
   * @param notAdjustEdges pids of all edges which will not be adjusted
   */
  public void move(PositionDelta delta, List<PID> notAdjustEdges)
  {
    getDiagram().operate().on(this).move(delta, notAdjustEdges);
    // The cached bounds are shifted by the same delta that the operator applied.
    visualData.bounds = visualData.bounds.shift(delta);
  }

  /**
   * Change the position of the shape within a
   * diagram.
   * The shape and all edges are moved accordingly.
   * @param newCenter the absolute new center the shape will be moved to
   */
  public void moveTo(Position newCenter)
  {
    moveTo(newCenter, List.of());
  }

  /**
   * Change the position of the shape within the diagram.
   * Only the edges not matching the provided filter are adjusted / moved.
   * @param newCenter the absolute new center the shape will be moved to
   * @param notAdjustEdges pids of all edges which will not be adjusted
   */
  public void moveTo(Position newCenter, List<PID> notAdjustEdges)
  {
    getDiagram().operate().on(this).moveTo(newCenter, notAdjustEdges);
    visualData.bounds = visualData.bounds.moveCenterTo(newCenter);
  }
  
  /**
   * Deletes the shape from the diagram
   */
  public void remove()
  {
    getDiagram().operate().on(this).remove();
    // After removal the cached bounds are Bounds.EMPTY, so getBounds no longer reports the old
    // location.
    visualData.bounds = Bounds.EMPTY;
  }
  

  /**
   * Redefine the shape within the diagram
   * @param newBounds the defined bounds the shape should be located at
   */
  public void redefine(Bounds newBounds)
  {
    // One operator is used for both steps; the size is applied before the move to the new center.
    var operator = getDiagram().operate().on(this);
    operator.resize(newBounds.getSize());
    operator.moveTo(newBounds.getCenter());
    // The cached bounds are set to newBounds directly rather than derived from the two operator
    // calls.
    visualData.bounds = newBounds;
  }
  
  /**
   * Allows to access the boundary events of this shape
   * @return boundary event candidates
   */
  public ShapeBoundaryEventService boundary()
  {
    return getDiagram().boundaryFor(this);
  }
  
  /**
   * Allows to access the edges of this shape
   * @return all edges which are connected with this shape
   */
  public DiagramEdgeService edges()
  {
    return getDiagram().edgesFor(this);
  }
  
  /**
   * the real representation of this shape within the diagram
   * @return the symbol
   */
  public Symbol getSymbol()
  {
    return visualData.symbol();
  }

  /**
   * The standard element symbol for the element connected to this shape.
   * Like for the macro, standard task, scripting task etc.
   * @return the standard symbol of the shape
   */
  public Symbol getStandardElementSymbol()
  {
    return visualData.standardElementSymbol();
  }
  
  /**
   * The combined standard symbol of a element group.
   * Like for parallel start, timeout event, timer event, message event etc.
   * @return the combined symbol
   */
  public Symbol getStandardElementTypeSymbol()
  {
    return visualData.standardElementTypeSymbol();
  }
  
  /**
   * Symbol uri specific for this shape element.
   * A symbol is only available if one was assigned
   * before
   * @return the symbol of this shape
   */
  public Optional<URI> getCustomSymbol()
  {
    return visualData.customSymbol();
  }
  
  /**
   * Change the symbol of the shape within a diagram
   * @param newSymbol symbol to change to
   */
  public void changeSymbol(Symbol newSymbol)
  {
    // newSymbol must not be null. A symbol equal to the standard one is stored as null, so the
    // shape follows the standard element symbol.
    if (newSymbol.equals(getStandardElementSymbol()))
    {
      newSymbol = null;
    }
    getDiagram().operate().on(this).changeSymbol(newSymbol);
    // A null here makes the next getSymbol() fetch the symbol again from the supplier.
    visualData.symbol = newSymbol;
  }
  
  /**
   * Used to refresh the diagram shape according to the underlying
   * process element
   * @return allows to manipulate shape
   */
  public DiagramShapeUpdateService update()
  {
    return getDiagram().updateFor(this);
  }
  
  /**
   * Utility to get the referenced process element
   * @return the process element
   * @param <N> the generic type to allow cast to a more specific element
   */
  public <N extends NodeElement> N getElement()
  {
    // This is an unchecked cast: choosing the wrong N fails with a ClassCastException at the
    // caller.
    return (N) getDiagram().getElementFor(this);
  }
  
  /**
   * Used to add a new shape relative to this shape
   * @return starts the creation of a new shape
   */
  public NeighborCreatorService add()
  {
    return new NeighborCreatorService(this);
  }
  
  /**
   * Holds the bounds of a shape and lazily caches the symbol
   * related information fetched through the symbol supplier.
   */
  public static final class VisualData
  {
    /**
     * bounds is mutable and kept in sync by DiagramShape. The symbols are fetched lazily, with
     * null meaning not fetched yet, so a null from the supplier is asked for again on each call.
     */
    public Bounds bounds;
    public final Supplier<DiagramShapeSymbol> symbolSupplier;

    private Symbol symbol;
    private Symbol standardElementSymbol;
    private Symbol standardElementTypeSymbol;
    
    public VisualData(Bounds bounds, Supplier<DiagramShapeSymbol> symbolSupplier)
    {
      this.bounds = bounds;
      this.symbolSupplier = symbolSupplier;
    }
    
    Symbol symbol()
    {
      if (symbol == null)
      {
        symbol = symbolSupplier.get().getSymbol();
      }
      return symbol;
    }
    
    Symbol standardElementSymbol()
    {
      if (standardElementSymbol == null)
      {
        standardElementSymbol = symbolSupplier.get().getStandardElementSymbol();
      }
      return standardElementSymbol;
    }

    Symbol standardElementTypeSymbol()
    {
      if (standardElementTypeSymbol == null)
      {
        standardElementTypeSymbol = symbolSupplier.get().getStandardElementTypeSymbol();
      }
      return standardElementTypeSymbol;
    }
    
    Optional<URI> customSymbol()
    {
      // The custom icon is not cached and asks the supplier on every call.
      return symbolSupplier.get().getCustomIcon();
    }
    
    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      // Only the exact class is accepted, not subclasses.
      if (obj == null || VisualData.class != obj.getClass())
      {
        return false;
      }
      var other = (VisualData)obj;
      // Comparing goes through the lazy accessors, so equals can call the supplier. The custom
      // icon is not part of equality.
      return
              Objects.equals(this.bounds, other.bounds) &&
              Objects.equals(this.standardElementSymbol(), other.standardElementSymbol()) &&
              Objects.equals(this.standardElementTypeSymbol(), other.standardElementTypeSymbol()) &&
              Objects.equals(this.symbol(), other.symbol());
    }
    
    @Override
    public int hashCode()
    {
      // The hash uses the same fields as equals, so the two stay consistent.
      return Objects.hash(bounds, standardElementSymbol(), standardElementTypeSymbol(), symbol());
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // Classes must match exactly, so a subclass shape never equals a plain DiagramShape with the
    // same data.
    if (obj.getClass() != getClass())
    {
      return false;
    }
    var other = (DiagramShape) obj;
    return new EqualsBuilder().appendSuper(super.equals(other)).append(this.visualData, other.visualData).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().appendSuper(super.hashCode()).append(visualData.hashCode()).toHashCode();
  }
  
}
