package ch.veltavan.ulc.vwidget.client;

import com.solvozo.base.client.UIGridBagLayoutPane;
import com.solvozo.base.shared.logging.Level;
import com.solvozo.base.shared.logging.LogManager;
import com.solvozo.base.shared.logging.Logger;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.image.BufferedImage;

import javax.swing.Box;
import javax.swing.SwingUtilities;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.swingx.MultiSplitLayout.Divider;
import org.jdesktop.swingx.MultiSplitLayout.Node;

/**
 * Drop target for a VMultiSplitPane. While a title bar is dragged it paints a reorder preview by
 * copying pieces of a snapshot of the pane taken at drag enter. On drop it passes the dragged id
 * and location to fUIVMultiSplitPane.dropDone.
 */
public class VMultiSplitPaneDropTargetListener extends DropTargetAdapter
{
  
  private final static Logger LOGGER = LogManager.getLogger(VMultiSplitPaneDropTargetListener.class.getName());
  

  private UIVMultiSplitPane fUIVMultiSplitPane;
  private VMultiSplitPane pane = null;
  private BufferedImage bufferImage = null;
  private DropTarget dropTarget;
  
  
  // specify if the trigger is accepted.
  private boolean correctTrigger = true;
  
  // -------------------- re-ordering variables ---------------------
  
  // the src component is the parent of the dragged title bar.
  private Component src = null;         
  private Component des = null;         
  
  // -------------------- former painted area ----------------------

  // the bounds of src component.
  private Rectangle fSrcBound = null;
  
  // the bounds of destination component.
  private Rectangle fDesBound = new Rectangle();
  
  // the bounds of src component after re-ordering.
  private Rectangle fNewSrcBound = null;

  // the bounds of destination component after re-ordering.
  private Rectangle fNewDesBound = null;
  
  // the bounds of the area need to be shifted from space component to the same position 
  // of the prevLoComp.
  private Rectangle fShiftBound = null;

  // the bounds at the location of prevLoComp after re-ordering.
  private Rectangle fNewShiftBound = null;
  
  
  // --------------------- last painted area ------------------------

  // the bounds of srcBound at previous time.
  private Rectangle fPreviousSrcBound = null;
  
  // the bounds of desBound at previous time.
  private Rectangle fPreviousDesBound = null;
  
  // the bounds of shiftBound at previous time.
  private Rectangle fPreviousShiftBound = null;
  
  
  
  // hiComp is the component above the new position of source component, while the loComp is below.
  private Component hiComp;
  private Component loComp;
  
  // last loComp
  private Component prevLoComp;
  
  

  public void register(UIVMultiSplitPane uivMultiSplitPane)
  { 
    fUIVMultiSplitPane = uivMultiSplitPane;
    pane = (VMultiSplitPane)uivMultiSplitPane.getBasicComponent();
    // The drop target is active and offers only ACTION_MOVE.
    dropTarget = new DropTarget(pane, DnDConstants.ACTION_MOVE, this, true, null);
    pane.setDropTarget(dropTarget);
  }

  public void dragEnter(DropTargetDragEvent dtde)
  {
    // Cleared so the first dragOver always paints, because drawPreview repaints only when loComp
    // differs from prevLoComp. The snapshot taken next is the source of every preview piece and of
    // every restore. The BufferedImage constructor throws if the pane has zero width or height,
    // and it sits outside the try.
    prevLoComp = null;
    
    // buffer image.
    bufferImage = new BufferedImage(dropTarget.getComponent().getWidth(),
        dropTarget.getComponent().getHeight(), BufferedImage.TYPE_INT_RGB);
    ((VMultiSplitPane)dropTarget.getComponent()).paintCustom(bufferImage.createGraphics());
    // bufferImage end.
    
    super.dragEnter(dtde);
    
    correctTrigger = true;
    Transferable tr = dtde.getTransferable();
    try 
    {
      // get drag component.
      Integer draggedId = (Integer)tr.getTransferData(UIVTitleBar.TransferablePanel.getComponentIdFlavor());
      // Any failure here, such as a missing flavor, an unknown id or a wrong type, lands in the
      // catch and makes every later dragOver reject.
      UIGridBagLayoutPane draggedComp = (UIGridBagLayoutPane)fUIVMultiSplitPane.getSession().getRegistry().find(draggedId);
      VTitleBar titleBar = (VTitleBar)draggedComp.getBasicObject();
      // src is the panel that holds the dragged title bar, the unit being moved.
      src = titleBar.getParent();
      
      // Pane coordinates, so it can be compared with mouse positions and used as a source
      // rectangle in the snapshot.
      fSrcBound = SwingUtilities.convertRectangle(src, src.getBounds(), dropTarget.getComponent());
      
      // Paints the snapshot over the pane to start from an unmarked picture.
      Graphics2D g = (Graphics2D)pane.getGraphics();
      g.drawImage(bufferImage, 0, 0, null);
      g.dispose();
      
      // Cleared so the first new source bound is painted.
      fPreviousSrcBound = null;
      return;
    }
    catch (Exception e) 
    {
      correctTrigger = false;
      // cannot get drag component.
      return;
    }
  }

  public void dragOver(DropTargetDragEvent dtde)
  {
    if (correctTrigger)
    {
      super.dragOver(dtde);
      // The location is in pane coordinates, the same space as all the bounds.
      operateDragOver(dtde.getLocation());
    }
    else
    {
      dtde.rejectDrag();
    }
  }
  
  /** @param mousePosition 
   * Paint preview of dragging index.
   */
  private void operateDragOver(Point mousePosition)
  {
    // -------------------------destination component-------------------------------------
    des = dropTarget.getComponent().getComponentAt(mousePosition);
    
    fDesBound.setLocation(SwingUtilities.convertPoint(des, new Point(0,0), pane));
    fDesBound.setSize(des.getSize());
    // -----------------------destination component ends----------------------

    if (des instanceof JXLayer<?>)       // portlet
    {
      // A JXLayer wraps a portlet.
      operatePortletFocusing(mousePosition);
    }
    else if (des instanceof VMultiSplitPane) 
    {
      // purify input.
      MultiSplitLayoutPatched.Divider divider = findDivider(mousePosition);
      // divider not found
      if (divider == null) // handle hole
      {
        // Returns before drawPreview, so both the preview and prevLoComp stay as they were.
        return;
      }
      
      // is vertical or horizontal
      if (!divider.isVertical())
      {
       // no empty component exists in the same column.
        MultiSplitLayoutPatched.Divider nextDivider = (MultiSplitLayoutPatched.Divider)divider.nextSibling().nextSibling();
        // Siblings alternate between component nodes and dividers, so two steps move from one
        // divider to the next. If a divider follows nextDivider, nextDivider is dropped and loComp
        // becomes the node right after divider.
        if (nextDivider != null 
            && nextDivider.nextSibling().nextSibling() != null)
        {
          nextDivider = null;
        }
        else 
        {
          // Here divider is the last or second-to-last divider. If a divider precedes it, the pair
          // shifts back one step, and loComp is still the node after the original divider.
          if (divider.previousSibling().previousSibling() != null)
          {
            nextDivider = divider;
            divider = (MultiSplitLayoutPatched.Divider)divider.previousSibling().previousSibling();
          }
          else
          {
            nextDivider = null;
          }
        }
        
        operateHorzDividerFocused(divider, nextDivider, mousePosition);
      }
      else // vertical
      {
        // treat vertical divider as horizontal divider.
        Point virtualPosition = new Point(mousePosition.x - divider.getBounds().width, mousePosition.y);
        // Repeats the lookup with the point moved left by the divider width. When the inner call
        // paints, this outer call finds loComp unchanged and skips the repaint.
        operateDragOver(virtualPosition);
      }
    }
    else if (des instanceof Box.Filler)
    {
      operateEmptySpaceFocused();
    }
    
    // When des is none of the three types, hiComp and loComp keep their previous values, so
    // nothing is repainted.
    drawPreview();
    
    // Remembered so the next dragOver repaints only when the target slot changes.
    prevLoComp = loComp;
  }
  
  
  
  // ------------------------adjust division operators------------------------

  
  /** @param location 
   * @return divider if found, otherwise null.
   * Try to find a divider at the location or at offsets of one divider size around it,
   * if not found, return null.
   */
  private MultiSplitLayoutPatched.Divider findDivider(Point location)
  {
    MultiSplitLayoutPatched.Divider result = null;
    // Probes a 3x3 grid one divider size apart, left column first, and returns the first hit.
    // Example: divider size 5 at (100,50) probes x 95, 100, 105 against y 45, 50, 55.
    for (int i=-1; i<=1; i++)
    {
      int x = location.x+pane.getDividerSize()*i;
      for(int j=-1; j<=1; j++)
      {
        int y = location.y+pane.getDividerSize()*j;
        result = pane.getMultiSplitLayout().dividerAt(x, y);
        if (result != null)
        {
          return result;
        }
      }
    }
    return null;
  }
  
  /**
   * @param mousePosition
   * Judge the location of the mouse cursor.
   */
  private void operatePortletFocusing(Point mousePosition)
  {
    // Unwraps to the view so it can be compared with src, which is never a JXLayer.
    des = ((JXLayer<?>)des).getView();
    
    if (!des.equals(src))
    {
      // pick out the loComp and hiComp.
      hiComp = pane.previousComponentInColumn(des);
      loComp = pane.nextComponentInColumn(des);
      
      // calculate shiftBound, etc.
      calculate(mousePosition);
    }
    else
    {
      // if location of the mouse is the upper side of the src,
      if (mousePosition.y < fDesBound.getCenterY())
      {
        hiComp = pane.previousComponentInColumn(des);
        loComp = des;
      }
      else // if location of the mouse is the lower side of the srcBound,
      {
        hiComp = des;
        loComp = pane.nextComponentInColumn(des);
      }
      // no change, erase the preview
      reset();
    }
  }
  
  private void operateHorzDividerFocused(MultiSplitLayoutPatched.Divider divider, 
      MultiSplitLayoutPatched.Divider nextDivider, Point mousePosition)
  {
    // hiComp
    hiComp = pane.getMultiSplitLayout().getComponentForNode(divider.previousSibling());
    if (hiComp instanceof JXLayer<?>)
    {
      hiComp = ((JXLayer<?>)hiComp).getView();
    }
    
    // if nextDivider is null, there is no empty component exists in the same column.
    Node nextNode = null;
    if (nextDivider == null)
    {
      nextNode = divider.nextSibling();
      // loComp
      loComp = pane.getMultiSplitLayout().getComponentForNode(nextNode);
      if (loComp instanceof JXLayer<?>)
      {
        loComp = ((JXLayer<?>)loComp).getView();
      }
    }
    else
    {
      nextNode = nextDivider.nextSibling();
      // loComp
      loComp = pane.getMultiSplitLayout().getComponentForNode(nextNode);
    }
    
    // new destination component
    des = loComp;
    
    // avoid null pointer exception.
    if (des == null)
    {
      return;
    }
    //----------------------adjust destination bound----------------------
    fDesBound.setLocation(SwingUtilities.convertPoint(des, new Point(0,0), pane));
    fDesBound.setSize(des.getSize());
    //----------------------adjust destination bound ends-----------------

    if (!src.equals(loComp))
    {
      calculate(mousePosition);
    }
  }
  
  private void operateEmptySpaceFocused()
  {
    Node lastNode = pane.getMultiSplitLayout().getNodeForComponent(des);
    // Steps of two skip the divider between neighbouring nodes.
    Node prevNode = lastNode.previousSibling().previousSibling();
    if (prevNode.previousSibling() != null)
    {
      prevNode = prevNode.previousSibling().previousSibling();
    }
    hiComp = pane.getMultiSplitLayout().getComponentForNode(prevNode);
    
    if (hiComp instanceof JXLayer<?>)
    {
      hiComp = ((JXLayer<?>)hiComp).getView();
    }
    loComp = des; // empty component
    
    // avoid focus any edge of the empty component.
    Point vitualPosition = SwingUtilities.convertPoint(des, new Point(1,1), pane);
    
    if (hiComp == null)
    {
      calculate(vitualPosition);
    }
    else if (!src.equals(hiComp))
    {
      calculate(vitualPosition);
    }
    else
    {
      // src already sits directly above the filler, so there is no move.
      hiComp = null;
      loComp = des;
      reset();
    }
  }
  
  


  // --------------------calculation of preview bounds--------------------



  /**
   * @param mousePosition
   * Select loComp and calculate the painted area.
   */
  private void calculate(Point mousePosition)
  {
    // if there is no space component exists in the same column,
    // the space will become average and the next component will be shifted to the src location.
    Component nextSrc = pane.nextComponentInColumn(src);
    // Top of the component after src, in pane coordinates. For a filler the divider above it is
    // subtracted. Example: filler at 300 with a divider 5 high gives 295.
    int yNextSrc = SwingUtilities.convertPoint(nextSrc, new Point(0,0), pane).y;
    // if the nextSrc is a space component, the shift of this space need to be careful.
    if (nextSrc instanceof Box.Filler)
    {
      Node n = pane.getMultiSplitLayout().getNodeForComponent(nextSrc);
      Divider d = (Divider)n.previousSibling();
      yNextSrc -= d.getBounds().height;
    }
    
    // Upper half of des inserts before des; lower half inserts after it.
    if (mousePosition.y < (fDesBound.y+fDesBound.height/2))
    {
      loComp = des;

      // paint the form
      if (!src.equals(hiComp))
      {
        calculatePaintedAreas(mousePosition, yNextSrc);
      }
      else // hiComp equals src 
      {
        // no change
        hiComp = src;
        loComp = des;
        reset();
      }
    }
    else // if location of the mouse is the lower side of the srcBound,
    {
      hiComp = des;
      if (!src.equals(loComp))
      {
        calculatePaintedAreas(mousePosition, yNextSrc);
      }
      else // no change.
      {
        // src is already directly below des.
        hiComp = des;
        loComp = src;
        reset();
      }
    }
  }
  
  /**
   * @param mousePosition
   * @param yNextSrc
   * Calculate all the new bound based on pre-pick loComp and hiComp.
   */
  private void calculatePaintedAreas(Point mousePosition, int yNextSrc)
  {
    // in the same column if the x position of the mouse cursor at the same range of the x position of the src component.
    if (mousePosition.x > fSrcBound.x 
        && mousePosition.x < fSrcBound.x + fSrcBound.width)
    {
      // Same column only when x lies strictly inside the source bounds; a point on either edge
      // counts as another column.
      calculatePaintedAreasSameColumn(yNextSrc);
    }
    else // different columns
    {
      int yLoComp = SwingUtilities.convertPoint(loComp, new Point(0,0), pane).y;
      
      // source component will be put on the bottom-most 
      if (loComp instanceof Box.Filler)
      {
        Node n = pane.getMultiSplitLayout().getNodeForComponent(loComp);
        Divider d = (Divider)n.previousSibling();
        yLoComp -= d.getBounds().height;
      }
  
      calculatePaintedAreasDiffColumn(pane.getHeight(), yNextSrc, yLoComp);
    }
  }

  /**
   * @param yNextSrc 
   */
  private void calculatePaintedAreasSameColumn(int yNextSrc)
  {
    int yHiComp;
    int yLoComp;
    fNewSrcBound = null;
    
    yLoComp = SwingUtilities.convertPoint(loComp, new Point(0,0), pane).y;
    // src lies above des, so the components between them move up.
    if (fSrcBound.y < fDesBound.y) // downward shift
    {
      yHiComp = SwingUtilities.convertPoint(hiComp, new Point(0,0), pane).y;
          
      // source component will be put before the space component.
      if (loComp instanceof Box.Filler)
      {
        Node n = pane.getMultiSplitLayout().getNodeForComponent(loComp);
        Divider d = (Divider)n.previousSibling();
        yLoComp -= d.getBounds().height;
      }
      
      calculateSameColumnDownward(yNextSrc, yLoComp, yHiComp + hiComp.getHeight());
    }
    else
    {
      calculateSameColumnUpward(yNextSrc, yLoComp);
    }
  }
  
//-------------------------------calculation of preview bounds-----------------------------

//------------------------------calculate all the new bounds-------------------------------

  /**
   * @param panelHeight
   * Calculate all the new bounds at different column.
   * newSrcBound takes the portion that src takes.
   * shiftBound covers everything from loComp down to the panel height,
   * newShiftBound is shiftBound moved down by yNextSrc - srcBound.y.
   */
  public void calculatePaintedAreasDiffColumn(int panelHeight, int yNextSrc, int yLoComp)
  {
    // The source keeps its place and is painted as a faded copy.
    fNewSrcBound = (Rectangle)fSrcBound.clone();
    
    // does not know the exact value
    fNewDesBound = new Rectangle(fDesBound.x, yLoComp, fDesBound.width, fSrcBound.height);
    
    // Shift area runs from loComp down to the bottom of the pane. It is redrawn lower by yNextSrc
    // - src.y. Example: src.y 100, yNextSrc 250, yLoComp 400 gives a strip starting at 400 that is
    // redrawn starting at 550.
    fShiftBound = new Rectangle(fDesBound.x, yLoComp, fDesBound.width, panelHeight - yLoComp);
    
    fNewShiftBound = new Rectangle(new Point(fShiftBound.x, fShiftBound.y + yNextSrc - fSrcBound.y) , fShiftBound.getSize());
  }

  /**
   * downward
   */
  public void calculateSameColumnDownward(int yNextSrc, int yLoComp, int bottomHiComp)
  {
    // for later recover area
    fNewDesBound = new Rectangle(new Point(fDesBound.x, bottomHiComp - fSrcBound.height), fSrcBound.getSize());
    
    // for assisting fNewShiftBounds.
    fShiftBound = new Rectangle(fSrcBound.x, yNextSrc, fSrcBound.width, yLoComp - yNextSrc);
    
    // The strip from the component after src down to loComp moves up to src's top. Example: src.y
    // 100, yNextSrc 250, yLoComp 600 gives strip 250..600 drawn at 100..450.
    fNewShiftBound = new Rectangle(fSrcBound.getLocation(), fShiftBound.getSize());
  }

  /**
   * upward
   */
  public void calculateSameColumnUpward(int yNextSrc, int yLoComp)
  {
    // The new source slot starts at loComp's top and has the source height.
    fNewDesBound = new Rectangle(fDesBound.x, yLoComp, fDesBound.width, fSrcBound.height);
    
    // for painting the shift
    fShiftBound = new Rectangle(fDesBound.x, yLoComp, fDesBound.width, fSrcBound.y - yLoComp);
    
    // The strip from loComp down to src moves down by yNextSrc - src.y. Example: yLoComp 100,
    // src.y 400, yNextSrc 550 gives strip 100..400 drawn at 250..550.
    fNewShiftBound = new Rectangle(new Point(fDesBound.x, yLoComp + yNextSrc - fSrcBound.y), 
        fShiftBound.getSize());
  }

//------------------------calculate all the new bounds ends--------------------------------

  /**
   * Set all the new bound to null.
   */
  private void reset()
  {
    // With all of these null, drawPreview only restores the previously painted areas.
    fNewSrcBound = null;
    fNewDesBound = null;
    fShiftBound = null;
    fNewShiftBound = null;
  }

  private void drawPreview()
  {
    Graphics2D g;

    // only repaint when the loComp changed.
    if (loComp != null && !loComp.equals(prevLoComp))
    {
      g = (Graphics2D)pane.getGraphics();
     
      // Previous pieces are restored from the snapshot before new ones are drawn, so no stale
      // preview remains.
      recover(g);
     
      if (fNewShiftBound != null)
      {
        // draw the shift area of the buffered image at the new shift bound.
        g.drawImage(bufferImage, fNewShiftBound.x, fNewShiftBound.y, 
                                fNewShiftBound.x+fShiftBound.width, 
                                fNewShiftBound.y+fShiftBound.height, 
                                   fShiftBound.x, fShiftBound.y, 
                                   fShiftBound.x+fShiftBound.width, 
                                   fShiftBound.y+fShiftBound.height, null);
      }
      
      // record for previous distance and height.
      fPreviousShiftBound = fNewShiftBound;
      
      // paint new bounds.
      if (fNewSrcBound != null && !fNewSrcBound.equals(fPreviousSrcBound))
      {
        // set alpha
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
        
        // wipe out the rectangle first
        g.clearRect(fNewSrcBound.x, fNewSrcBound.y, fNewSrcBound.width, fNewSrcBound.height);
        
        // paint the area of the newSrcBound that based on the bounds created newSrcBound.x and newSrcBound.y, 
        // with the breadth and height of the srcBound.
        g.drawImage(bufferImage, fNewSrcBound.x, fNewSrcBound.y, 
                                fNewSrcBound.x+fSrcBound.width, 
                                fNewSrcBound.y+fSrcBound.height, 
                                fSrcBound.x, fSrcBound.y, 
                                fSrcBound.x+fSrcBound.width, 
                                fSrcBound.y+fSrcBound.height, null);
      }
      
      // record for previous distance and height.
      fPreviousSrcBound = fNewSrcBound;
      
      if (fNewDesBound != null)
      {
        // set alpha
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
        
        // wipe out the rectangle first
        g.clearRect(fNewDesBound.x, fNewDesBound.y, fNewDesBound.width, fNewDesBound.height);
        
        // paint the area that source fSrcBound created at the position of the newDesBound
        g.drawImage(bufferImage, fNewDesBound.x, fNewDesBound.y, 
                                fNewDesBound.x+fNewDesBound.width, 
                                fNewDesBound.y+fNewDesBound.height, 
                                fSrcBound.x, fSrcBound.y, 
                                fSrcBound.x+fSrcBound.width, 
                                fSrcBound.y+fSrcBound.height, null);
        
        // change alpha to 1.0
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
       
        // ---------------add the supplement according to space component-----------------------
        Component nextSrc = pane.nextComponentInColumn(src);
        Point pNextSrc = SwingUtilities.convertPoint(nextSrc, new Point(0,0), pane);
        
        // space between the src component and the next component.
        int inset = pNextSrc.y - fSrcBound.y - fSrcBound.height;
        
        // The divider above a filler lies in the gap and is not part of it. Example: src 100 with
        // height 120 and filler at 235 give inset 15; a divider 5 high leaves 10.
        if (nextSrc instanceof Box.Filler)
        {
          // necessary to pick out the divider in this case.
          Node n = pane.getMultiSplitLayout().getNodeForComponent(nextSrc);
          Divider d = (Divider)n.previousSibling();
          inset -= d.getBounds().height;
        }
        
        // Copies the gap below src under the new slot so the spacing looks kept.
        g.drawImage(bufferImage, fNewDesBound.x, fNewDesBound.y+fNewDesBound.height, 
            fNewDesBound.x+fNewDesBound.width, 
            fNewDesBound.y+fNewDesBound.height+inset, 
            fSrcBound.x, fSrcBound.y+fSrcBound.height, 
            fSrcBound.x+fSrcBound.width, 
            fSrcBound.y+fSrcBound.height+inset, null);
        //  -------------------add the supplement according to space component-----------------------
        
        // paint the outside dash lines of the rectangle 
        g.setColor(Color.lightGray);
        float[] dash = new float[] { 10.0f };
        BasicStroke dashed = null;
        // stroke -- line width, cap style, join style, miter limit, dash pattern, 
        // offset of the starting position of the dash.
        dashed = new BasicStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
        g.setStroke(dashed);
        
        // The 3 px stroke straddles the path; the 1 px offset and the width and height minus 3
        // keep it mostly inside the slot.
        g.drawRect(fNewDesBound.x+1, fNewDesBound.y+1, fNewDesBound.width-3, fNewDesBound.height-3);
        
        // record for the later wipe out.
        fPreviousDesBound = (Rectangle)fNewDesBound.clone();
        // Grown by inset so the next restore also erases the gap piece.
        fPreviousDesBound.height += inset;
      }
      else
      {
        fPreviousDesBound = null;
      }
      g.dispose();
      g = null;
    }
  }

  /**
   * @param g
   * Recover the areas painted by the previous preview from the buffered image.
   */
  private void recover(Graphics2D g)
  {
    recoverPiece(g, fPreviousShiftBound);
    // The old source area is restored only when the new preview has no source bound.
    recoverSrcPiece(g, fNewSrcBound, fPreviousSrcBound);
    recoverPiece(g, fPreviousDesBound);
  }

  private void recoverPiece(Graphics2D g, Rectangle pr)
  {
    if (pr != null)
    {
      g.drawImage(bufferImage, pr.x, pr.y, 
                               pr.x+pr.width, 
                               pr.y+pr.height, 
                               pr.x, pr.y, 
                               pr.x+pr.width, 
                               pr.y+pr.height, null);
    }
  }

  private void recoverSrcPiece(Graphics2D g, Rectangle newSrcBound, Rectangle pr)
  {
    if(pr != null)
    {
      if (newSrcBound == null)
      {
        g.drawImage(bufferImage, pr.x, pr.y, 
            pr.x+pr.width, 
            pr.y+pr.height, 
            pr.x, pr.y, 
            pr.x+pr.width, 
            pr.y+pr.height, null);
      }
    }
  }
  
  public void dragExit(DropTargetEvent dte)
  {
    // Drops the snapshot; the repaint restores the real pane.
    bufferImage = null;
    
    super.dragExit(dte);
    dropTarget.getComponent().repaint();
  }
  
  public void drop(DropTargetDropEvent event)
  {
    bufferImage = null;
    dropTarget.getComponent().repaint();
    
    try 
    {
      Transferable tr = event.getTransferable();
      Integer draggedId = (Integer)tr.getTransferData(UIVTitleBar.TransferablePanel.getComponentIdFlavor());
      if (event.isDataFlavorSupported(UIVTitleBar.TransferablePanel.getComponentIdFlavor())) 
      {
        event.acceptDrop(DnDConstants.ACTION_MOVE);
        // The drop is completed before dropDone runs.
        event.dropComplete(true);
        fUIVMultiSplitPane.dropDone(draggedId, event.getLocation());
        return;
      }
      else 
      {
        event.rejectDrop();
      }
    } 
    catch (Exception ioe) 
    {
      LOGGER.log(Level.SEVERE, ioe.getMessage(), ioe);
      event.rejectDrop();
    }
    
  }

  public Rectangle getSrcBound()
  {
    return fSrcBound;
  }
  public void setSrcBound(Rectangle srcBound)
  {
    fSrcBound = srcBound;
  }
  public Rectangle getDesBound()
  {
    return fDesBound;
  }
  public void setDesBound(Rectangle desBound)
  {
    fDesBound = desBound;
  }

  public Rectangle getNewSrcBound()
  {
    return fNewSrcBound;
  }
  public void setNewSrcBound(Rectangle newSrcBound)
  {
    fNewSrcBound = newSrcBound;
  }
  public Rectangle getNewDesBound()
  {
    return fNewDesBound;
  }
  public void setNewDesBound(Rectangle newDesBound)
  {
    fNewDesBound = newDesBound;
  }

  public Rectangle getShiftBound()
  {
    return fShiftBound;
  }
  public void setShiftBound(Rectangle shiftBound)
  {
    fShiftBound = shiftBound;
  }

  public Rectangle getNewShiftBound()
  {
    return fNewShiftBound;
  }
  public void setNewShiftBound(Rectangle newShiftBound)
  {
    fNewShiftBound = newShiftBound;
  }
}
