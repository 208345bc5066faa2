package ch.veltavan.ivy.datawrapper.internal;

import ch.veltavan.awtExt.StyledTextUtil;
import ch.veltavan.ivy.components.visual.ZFLabelPositionCommand;
import ch.veltavan.ivy.components.visual.util.ElementMoveUtil;
import ch.veltavan.ivy.components.wrap.ElementInfoAccess;
import ch.veltavan.ivy.datawrapper.DataWrapper;
import ch.veltavan.ivy.datawrapper.DataWrapperUtils;
import ch.veltavan.ivy.datawrapper.INameInfoSimple;
import ch.veltavan.ivy.process.element.ElementStyleUiUtil;
import ch.veltavan.ivy.process.model.diagram.value.Size;
import ch.veltavan.ivy.scripting.util.Variable;

import java.awt.Dimension;

import javax.swing.text.StyledDocument;

/**
 * Name info, mostly formed around an xmlaccess-object.
 * The xml access provides an api like this:
 * <pre> 
 * 
 * littlestuff.getName();
 * littlestuff.setName();
 * littlestuff.getNameStyle();
 * 
 * </pre>
 */
public class NameInfoSimple extends ElementInfo<DataWrapper<?>> implements INameInfoSimple
{
  /**
   * Fetched once on first use and never refreshed for the life of this object.
   */
  private ElementInfoAccess xmlAcc;

  public NameInfoSimple(DataWrapper<?> dw)
  {
    super(dw);
  }
  
 
  @Override
  public final String getName()
  {
    return getXmlAccess().getName();
  }

  /**
   * Changes the name of the element.
   * <p>
   * A bottom centered label position is kept; a wrapped label position is
   * wrapped again using the default element size.
   */
  @Override
  public final void setName(String name)
  {
    // Notifications are held back so the rename and the label repositioning are published
    // together. The finally block flushes them on every path, including the early return.
    getZFacade().cacheNotifications();
    try
    {
      // name must not be null. An unchanged name returns without touching the label.
      if (name.equals(getXmlAccess().getName())) { return; }
      // Both label states are read before the rename, so the layout from before the change decides
      // how the label is repositioned.
      boolean labelPositionBottomCentered = ZFLabelPositionCommand
          .isLabelPositionBottomCentered(getZObject().getField());
      boolean labelPositionWrapped = ZFLabelPositionCommand
          .isLabelPositionWrapped(getZObject().getField());

      getXmlAccess().setName(name, getZFacade());

      if (labelPositionBottomCentered)
      {
        ZFLabelPositionCommand.createBottomCenterPositionCommand(
            getZObject().getField(), getZFacade()).execute();
      }
      else if (labelPositionWrapped)
      {
        Size defaultSize = ElementStyleUiUtil.getDefaultStyle().getSize(getZObject().getZClass());
        Dimension defaultElementSize = new Dimension(defaultSize.getWidth(), defaultSize.getHeight());
        ElementMoveUtil.wrapText(getIvyProject().getZFacade(), getZObject()
            .getField(), defaultElementSize);
      }
    }
    finally
    {
      getZFacade().flushNotifications();
    }
  }

  @Override
  public final StyledDocument getStyledName()
  {
    return StyledTextUtil.convertText2Doc(getXmlAccess().getName(),
        getXmlAccess().getNameStyle(), 1.0);
  }

  /**
   * Changes the style of the name of the element.
   */
  @Override
  public final void setStyledName(StyledDocument doc)
  {
    DataWrapperUtils.setStyledName(getZObject(), doc, getZFacade());
  }
 
  
  /**
   * Gets the (cached) xml access of the element's field.
   */
  protected ElementInfoAccess getXmlAccess()
  {
    if ( xmlAcc==null )
    {
      xmlAcc = getZObject().getField().getXMLAccessObject();
    }
    return xmlAcc;
  }


  @Override
  public boolean representsAspect(String aspect)
  {
    return false;
  }


  @Override
  public Variable[] getVariables()
  {
    return new Variable[0];
  }  

}
