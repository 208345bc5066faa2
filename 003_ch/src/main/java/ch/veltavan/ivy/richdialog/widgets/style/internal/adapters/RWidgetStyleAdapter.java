/*
 * Connects a stylable widget that is a ULCComponent to its style configuration. Two property
 * objects carry the configured X and Y alignment onto the component when updateStyle runs.
 * updateLayoutStyle rewrites the component's grid-bag constraints in its parent from the layout
 * style. Any layout value the style leaves unset falls back to a remembered set of base
 * constraints, which is kept across calls, so repeated updates start from the same base and not
 * from the last styled result.
 */
package ch.veltavan.ivy.richdialog.widgets.style.internal.adapters;

import ch.veltavan.ivy.richdialog.widgets.style.IStylableWidget;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleAdapter;
import ch.veltavan.ivy.richdialog.widgets.style.internal.AbstractStyleProperty;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleConfiguration;
import ch.veltavan.ivy.richdialog.widgets.style.internal.IWidgetStyleFactory;
import ch.veltavan.log.Logger;

import com.solvozo.base.application.GridBagConstraints;
import com.solvozo.base.application.ULCComponent;
import com.solvozo.base.application.ULCContainer;
import com.solvozo.base.application.ULCGridBagLayoutPane;
import com.solvozo.base.application.util.Insets;

/**
 * This style adapter class implements the layout style configuration.
 * 
 * @param <T> widget type
 * @param <D> style configuration type
 */
public class RWidgetStyleAdapter<T extends IStylableWidget,D extends IWidgetStyleConfiguration> extends AbstractStyleAdapter<T,D>
{
  private static final Logger LOGGER = Logger.getLogger(RWidgetStyleAdapter.class);

  /**
   * Base for every layout update. It is set from the caller's defaults when they are given,
   * otherwise read once from the parent grid bag, and then reused by later calls and by each
   * determine method.
   */
  private GridBagConstraints fOrigConstraints;
  /**
   * Binds the layout style's X alignment to the component's alignmentX, so the base class's
   * updateProperty can read both values and write the component.
   */
  private AbstractStyleProperty<Float> fAlignmentX = new AbstractStyleProperty<Float>() {

    @Override
    public Float getStyleProperty() {
      return getStyleConfiguration().getLayoutStyle().getAlignmentX();
    }

    @Override
    public Float getWidgetProperty() {
      return getComponent().getAlignmentX();
    }

    @Override
    public void setWidgetProperty(Float value) {
      getComponent().setAlignmentX(value);
    }
  };
  
  /**
   * Same as fAlignmentX, for the Y axis.
   */
  private AbstractStyleProperty<Float> fAlignmentY = new AbstractStyleProperty<Float>() {

    @Override
    public Float getStyleProperty() {
      return getStyleConfiguration().getLayoutStyle().getAlignmentY();
    }

    @Override
    public Float getWidgetProperty() {
      return getComponent().getAlignmentY();
    }

    @Override
    public void setWidgetProperty(Float value) {
      getComponent().setAlignmentY(value);
    }
  };

  /**
   * Constructor.
   * 
   * @param widget the stylable widget
   */
  public RWidgetStyleAdapter(T widget, IWidgetStyleFactory<T, D> styleFactory) {
    super(widget, styleFactory);
    // This is only checked when assertions are enabled. getComponent casts without a check, so the
    // alignment properties throw ClassCastException for any other widget.
    assert (widget instanceof ULCComponent) : "The widget must be an instance of ULCComponent";
  }

  @Override
  protected void updateStyle(D styleConfiguration) {
    fAlignmentX.updateProperty();
    fAlignmentY.updateProperty();
  }
  
  /**
   * Only the component's own constraints change. Grid position, span and internal padding are
   * always copied from the base, while fill, anchor, weights and insets come from the style when
   * it sets them.
   */
  @Override
  public void updateLayoutStyle(Object defaultConstraints) {
    if (!(getWidget() instanceof ULCComponent)) {
      LOGGER.warn("Not supported widget type for layout style update (should be a ULCComponent)!");
      return;
    }

    ULCComponent ulcComponent = (ULCComponent) getWidget();

    ULCContainer parentPanel = ulcComponent.getParent();
    if (parentPanel == null) {
      LOGGER.warn("Widget container is not found! (layout style update is skipped)!");
      return;
    }

    try {
      D styleConfig = getStyleConfiguration();       
      if (parentPanel instanceof ULCGridBagLayoutPane) {
        ULCGridBagLayoutPane gridBag = (ULCGridBagLayoutPane)parentPanel;
        if (defaultConstraints instanceof GridBagConstraints) {
          // A passed GridBagConstraints always replaces the remembered base, even one stored by an
          // earlier call.
          fOrigConstraints = (GridBagConstraints)defaultConstraints;
        } 
        
        if (fOrigConstraints == null) {
          // This is reached only when no base exists yet, so later calls without defaults keep
          // this value.
          fOrigConstraints = gridBag.getConstraints(ulcComponent);
        }
        
        if (fOrigConstraints != null) {
          final Integer styleFill = determineFill(styleConfig);
          final Integer styleAnchor = determineAnchor(styleConfig);
          final Float weightX = determineWeightX(styleConfig);
          final Float weightY = determineWeightY(styleConfig);
          final Insets  insets = determineInsets(styleConfig);

          // Example: take a base at grid 1,2 with a 1x1 span and weightX 0.5, and a style that
          // sets only weightY 1.0. This yields constraints at 1,2 with weightX 0.5, weightY 1.0,
          // and the base fill, anchor, insets and padding.
          GridBagConstraints newConstraints = new GridBagConstraints(
              fOrigConstraints.getGridX(),
              fOrigConstraints.getGridY(), 
              fOrigConstraints.getGridWidth(), 
              fOrigConstraints.getGridHeight(), 
              weightX.floatValue(), 
              weightY.floatValue(), 
              styleAnchor,
              styleFill, 
              insets,
              fOrigConstraints.getIPadX(), 
              fOrigConstraints.getIPadY());

          gridBag.setConstraints(ulcComponent, newConstraints);
        }
      }
    } catch (Throwable ex) {
      // Any failure, errors included, is logged. The parent keeps whatever constraints it had
      // before.
      LOGGER.error("Error at setting up widget's layout style! (skipped)", ex);
    }
  }

  /**
   * Each determine method takes the style value and falls back to the base constraint when the
   * style returns null. They read fOrigConstraints, so they run only after its null check.
   */
  private Integer determineFill(D styleConfig) {
    Integer styleFill = styleConfig.getLayoutStyle().getFilled();
    if (styleFill == null) {
      styleFill = fOrigConstraints.getFill();
    }
    return styleFill;
  }

  private Integer determineAnchor(D styleConfig) {
    Integer styleAnchor = styleConfig.getLayoutStyle().getAnchor();
    if (styleAnchor == null) {
      styleAnchor = fOrigConstraints.getAnchor();
    }
    return styleAnchor;
  }

  private Insets determineInsets(D styleConfig) {
    // The base insets are also passed to the layout style, and a null result still falls back to
    // them.
    Insets insets = styleConfig.getLayoutStyle().getInsets(fOrigConstraints.getInsets());
    if (insets == null) {
      insets = fOrigConstraints.getInsets();
    }
    return insets;
  }

  private Float determineWeightY(D styleConfig) {
    Float weightY = styleConfig.getLayoutStyle().getWeightY();
    if (weightY == null) {
      // Boxes the primitive base weight so the caller can unwrap either case with floatValue.
      weightY = new Float(fOrigConstraints.getWeightY());
    }    
    return weightY;
  }

  private Float determineWeightX(D styleConfig) {
    Float weightX = styleConfig.getLayoutStyle().getWeightX();
    if (weightX == null) {
      weightX = new Float(fOrigConstraints.getWeightX());
    }
    return weightX;
  }

  protected ULCComponent getComponent() {
    return (ULCComponent)getWidget();
  }
}
