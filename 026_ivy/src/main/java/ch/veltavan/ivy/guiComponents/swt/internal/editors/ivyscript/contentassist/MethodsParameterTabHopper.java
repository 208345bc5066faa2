package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript.contentassist;

import java.util.List;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;

/**
 * When it is expected to change a signature in the script-editor this jumper class calculates if
 * the user is jumping over parameters or not. It needs to be initialized with the sourceviewer and its
 * parameter regions and when the user is jumping using the TAB key then it needs are correct setting of the
 * next selection.
 * 
 */
public class MethodsParameterTabHopper
{

  /**
   * Each Point is one parameter region, with x as its document offset and y as its length, as
   * setSelectedRange uses them.
   */
  private List<Point> fParameterRegions;
  private ISourceViewer fSourceViewer;
  private int fLast;
  private int fFirst;
  private MethodsParameterTabHopper fParent;
  private MethodsParameterTabHopper fChild;
  private int fParameterBelong;
  private boolean fNew;
  private boolean fTabEnter;

  public MethodsParameterTabHopper(ISourceViewer viewer)
  {
    fSourceViewer = viewer;
    fNew = true;
    fTabEnter = true;
    fFirst = 0;
    // With fFirst 0 and fLast -1, no position counts as inside until setList gets a non-empty
    // list.
    fLast = -1;
    fParameterBelong = -1;
    fParent = null;
    fChild = null;
  }

  /**
   * This method should be called when the viewer is changed or the parameterlist
   * is different!
   * 
   * @param parameterRegions
   */
  public void setList(List<Point> parameterRegions)
  {
    fParameterRegions = parameterRegions;
    // A null or empty list leaves fFirst and fLast unchanged.
    if(fParameterRegions != null && fParameterRegions.size() > 0)
    {
      // fLast is the end of the last region: offset 20 and length 5 give 25, so a caret right
      // after the last parameter still counts as inside.
      fLast = (parameterRegions.get(parameterRegions.size() - 1).x + parameterRegions.get(parameterRegions.size() - 1).y);
      fFirst = parameterRegions.get(0).x;
    }
  }

  /**
   * Returns true if the current position is inside the last parameter length
   * which could be changed
   * 
   * @param documentPosition
   * @return
   */
  public boolean insideParameterRegion(int documentPosition)
  {
    if(documentPosition >= fFirst && documentPosition <= fLast)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Compares if the current position is inside the last parameterRegion with an additional
   * position after the last to check if the user just finished the last parameter
   * It coud be done also by changing the test-values in the method above but its cleaner like this
   * 
   * @param documentPosition
   * @return
   */
  public boolean insideParameterRegionPlusOne(int documentPosition)
  {
    // Same range as above, but it also accepts fLast + 1.
    if(documentPosition >= fFirst && documentPosition <= fLast + 1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns the parameternumber from the current position
   * 
   * @param position
   * @return
   */
  public int getParameterNumberForPosition(int position)
  {

    // Requires setList with a non-null list. When ranges overlap, the lower index wins.
    for(int i = 0; i < fParameterRegions.size(); i++)
    {

      if(isInside(fParameterRegions.get(i), position))
      {
        return i;
      }
    }
    return -1;
  }

  private boolean isInside(Point parameter, int position)
  {

    // A caret one before the region or right at its end counts as inside: x=10, y=3 matches
    // positions 9 to 13.
    if(((parameter.x - 1) <= position) && ((parameter.x + parameter.y) >= position))
    {
      return true;
    }
    return false;
  }

  /**
   * Set the scrollselection to the next parameter
   * 
   * @param parameterNumber
   */
  public void setSelection(int parameterNumber)
  {
    if(fParameterRegions != null && fParameterRegions.size() > 0)
    {
      if(parameterNumber >= fParameterRegions.size())
      {
        // Past the last parameter the selection wraps to the first, so TAB cycles through the
        // parameters.
        parameterNumber = 0;
      }
      Point current = fParameterRegions.get(parameterNumber);
      fSourceViewer.setSelectedRange(current.x, current.y);
    }
  }

  /**
   * This method should always be called when the preselection is changing. The method need
   * to be initialized with the current parameterNumber (where the preselectionchanges) and via
   * the newLengthDifference how long the difference of the parameter is (++ or --)
   * 
   * @param newLengthDifference
   * @param parameterNumber
   */
  public void updateParameterSelectionInformation(int newLengthDifference, int parameterNumber)
  {
    // Parameter numbers outside the list are ignored.
    if(fParameterRegions != null && fParameterRegions.size() > 0 && parameterNumber < fParameterRegions.size()
            && parameterNumber >= 0)
    {
      updateFollowing(this, newLengthDifference, parameterNumber);
    }
  }

  /**
   * This method will be called if a parameterlength is changing. We have to iterate over all the parameter following
   * and move those parameters for the additional new length.
   * Parameter will be updated if they are access using the tab-key (new html or image or something)
   * 
   * @param hopper
   * @param newLengthDifference
   * @param parameterNumber
   */
  private void updateFollowing(MethodsParameterTabHopper hopper, int newLengthDifference, int parameterNumber)
  {
    /*
     * Initialise positionInsideHopper and inside the for cycle there is a testing if the current parameterNumber is the first
     * which update than the length or the offset
     */
    boolean positionInsideHopper = true;
    // A parameter belong of -1 shifts every region and grows none.
    if(parameterNumber == -1)
    {
      parameterNumber = 0;
      positionInsideHopper = false;
    }
    List<Point> parameterRegions = hopper.getParameterRegions();
    for(int i = parameterNumber; i < parameterRegions.size(); i++)
    {
      int oldLengthCurrent = parameterRegions.get(i).y;
      int oldOffsetCurrent = parameterRegions.get(i).x;
      // Only the edited region grows, and every later one moves by the same amount: regions
      // (10,2),(14,4) with +3 on parameter 0 become (10,5),(17,4).
      if(i == parameterNumber && positionInsideHopper)
      {
        parameterRegions.set(i, new Point(oldOffsetCurrent, (oldLengthCurrent + newLengthDifference)));
      }
      else
      {
        parameterRegions.set(i, new Point((oldOffsetCurrent + newLengthDifference), oldLengthCurrent));
      }
    }
    if(hopper.getParent() != null)
    {
      // The parent region holding this hopper grows the same way, and its later regions shift, up
      // to the root hopper.
      updateFollowing(hopper.getParent(), newLengthDifference, hopper.getParameterBelong());
    }
    hopper.setLast(parameterRegions.get(parameterRegions.size() - 1).x
            + parameterRegions.get(parameterRegions.size() - 1).y);
    // setList also recomputes fFirst and fLast from the shifted regions.
    hopper.setList(parameterRegions);

  }

  public boolean getNew()
  {
    return fNew;
  }

  public void setNew(boolean isNew)
  {
    fNew = isNew;
  }

  public void setLast(int last)
  {
    fLast = last;
  }

  public void setFirst(int first)
  {
    fFirst = first;
  }

  public List<Point> getParameterRegions()
  {
    return fParameterRegions;
  }

  public ISourceViewer getSourceViewer()
  {
    return fSourceViewer;
  }

  public int getFirst()
  {
    return fFirst;
  }

  public int getLast()
  {
    return fLast;
  }

  public MethodsParameterTabHopper getChild()
  {
    return fChild;
  }

  public MethodsParameterTabHopper getParent()
  {
    return fParent;
  }

  public void setChild(MethodsParameterTabHopper child)
  {
    fChild = child;
  }

  public void setParent(MethodsParameterTabHopper parent)
  {
    fParent = parent;
  }

  public void setParameterBelong(int parameterBelong)
  {
    fParameterBelong = parameterBelong;
  }

  public int getParameterBelong()
  {
    return fParameterBelong;
  }

  public void setTabEnter(boolean tabEnter)
  {
    fTabEnter = tabEnter;
  }

  public boolean getTabEnter()
  {
    return fTabEnter;
  }

}
