/*
 * Connects a VBoardBam of PieceBam tiles to the UIVAbstractWidgetBam base. createChartPanel builds
 * the board from a list of labels and a list of values. Mouse listeners are attached to each
 * piece, so a click reports that piece's value and label. MouseListener is the only supported
 * listener type, and the piece titled with the totals label is kept out of the widget model list.
 */
package ch.veltavan.ulc.vwidget.client.vboard;

import ch.veltavan.ivy.ulc.client.widgets.chart.UIVAbstractWidgetBam;

import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UIVBoardBam extends UIVAbstractWidgetBam<VBoardBam, PieceBam>
{

  @Override
  protected Component getDnDSupportComponent()
  {
    return getBasicObject();
  }

  public void setLabelsAndValues(List<String> labels, List<Integer> values)
  {
    getBasicObject().setLabelsAndValues(labels, values);
    // Runs after the board's pieces are set, so listener registration covers the pieces now on the
    // board.
    registerAllListener();
  }

  @Override
  protected boolean isEventSupport(Class listenerClass)
  {
    // Compares the exact class, so subinterfaces of MouseListener are not accepted.
    if (MouseListener.class == listenerClass)
    {
      return true;
    }
    return false;
  }

  @Override
  protected Map<String, Object> createEventProperties(Class listenerClass, EventObject event)
  {
    if (MouseListener.class == listenerClass)
    {
      Map<String, Object> props = new HashMap<String, Object>();
      // The source is the piece itself, because registerListener adds the listener directly to
      // each piece.
      PieceBam selectedPiece = (PieceBam)(event.getSource());
      props.put("value", selectedPiece.getValue());
      props.put("label", selectedPiece.getLabel());

      return props;
    }
    else
    {
      return null;
    }
  }

  @Override
  protected void registerListener(EventListener listener)
  {
    for (PieceBam pieceBam : getBasicObject().getPieces())
    {
      // The cast fails for any listener that is not a MouseListener.
      pieceBam.addMouseListener((MouseListener)listener);
    }
  }

  @Override
  protected List<PieceBam> getWidgetModelList()
  {
    // Copies the list so that removing the totals piece leaves the board's own list unchanged;
    // each piece needs a non-null label for the equals call below.
    List<PieceBam> pieceBams = new ArrayList<PieceBam>(getBasicObject().getPieces());
    Iterator<PieceBam> it = pieceBams.iterator();
    while(it.hasNext())
    {
      PieceBam p = it.next();
      if (p.getLabel().equals(PieceBam.DEFAULT_TOTAL_TITLE))
      {
        it.remove();
      }
     }
    return pieceBams;
  }

  @Override
  protected VBoardBam createChartPanel(Object[] params)
  {
    VBoardBam fBoard =  new VBoardBam();

    // Labels and values are paired by index, so values needs at least as many entries as labels; a
    // null label list yields an empty board.
    List<String> labels = (List<String>)params[0];
    List<Integer> values = (List<Integer>)params[1];
    if(labels != null)
    {
      for(int i = 0; i < labels.size(); i++)
      {
        fBoard.setAddPiece(labels.get(i), values.get(i));
      }
      return fBoard;
    }
    return fBoard;
  }
}
