/*
 * Server half of a board widget whose pieces each carry a label and an integer value. It keeps the
 * data list and derives parallel label and value lists from it. It sends them to the client type
 * named by typeString during uploadStateUI, and again whenever setData replaces the list. Every
 * other setter forwards one property to the client under a string key, and of these only the title
 * is also kept here. Extra properties of the data items go through the base class, which sends and
 * then clears them on upload.
 */
package ch.veltavan.ulc.vwidget.server;

import ch.veltavan.ivy.ulc.server.widgets.model.VBoardDataBam;
import ch.veltavan.ulc.vwidget.server.common.AbstractULCComponentBam;

import com.solvozo.base.application.util.Color;
import com.solvozo.base.application.util.Font;

import java.util.ArrayList;
import java.util.List;

public class ULCVBoardBam extends AbstractULCComponentBam<VBoardDataBam>
{
  private static final long serialVersionUID = -1991807207805973661L;
  private String title;
  /**
   * Holds the caller's list itself, not a copy, and getLabels and getValues read it afresh on each
   * call; null is allowed and yields empty lists.
   */
  private List<VBoardDataBam> dataList = new ArrayList<VBoardDataBam>();

  public ULCVBoardBam(List<VBoardDataBam> data)
  {
    // The base constructor collects one extra property per data item before the list is stored
    // here.
    super(data);
    dataList = data;

    initLabelAndValue();

  }

  /**
   * Leaves dataList as the empty list from its initializer, so labels and values upload as empty
   * lists.
   */
  public ULCVBoardBam()
  {
  }
  @Override
  protected String typeString()
  {
    return "ch.veltavan.ulc.vwidget.client.vboard.UIVBoardBam";
  }

  protected void uploadStateUI()
  {
    // The base upload runs first, sending drag state, running post-upload callbacks and sending
    // pending extra properties, before the labels and values go out.
    super.uploadStateUI();
    // Labels and values are sent as two parallel lists in dataList order, so element i of each
    // belongs to the same piece.
    createStateUI(new Object[] {getLabels(),getValues()});
  }

  /**
   * Sets the value of the piece identified by its label. The arguments are macro expanded.
   * 
   * @param paintedLabel
   * @param newNumber
   */
  @macroExpand
  public void setValue(String paintedLabel, int newNumber)
  {
    // Shares the pieceValue key with the index overload; the client gets a label here, e.g.
    // {"North", 5}, where the other overload sends {0, 5}.
    setCompositeStateUI("pieceValue", new Object[] { paintedLabel, newNumber });
  }

  public void setValue(int index, int value)
  {
    setCompositeStateUI("pieceValue", new Object[] { index, value });
  }

  /** Return Title. */
  public String getBoardTitle()
  {
    return title;
  }

  /**
   * @param orientation[in] board orientation
   * 
   */
  public void setOrientation(int orientation)
  {
    setStateUI("orientation", orientation);
  }
  
  @macroExpand
  public void setLabel(int index, String label)
  {
    setCompositeStateUI("pieceLabel", new Object[] { index, label });
  }

  @macroExpand
  public void addMorePiece(String label,int num)
  {
    setCompositeStateUI("addPiece", new Object[] { label, num });
  }

  public void removePiece(int index)
  {
    setStateUI("removePiece", index);
  }

  public void removePiece(String pieceLabel)
  {
    // Shares the removePiece key with the index overload; only the type of the value sent differs.
    setStateUI("removePiece", pieceLabel);
  }

  public void viewTotal(boolean view)
  {
    setStateUI("viewTotal", view);
  }

  /**
   * Set Board Title.
   * 
   * @param boardTitle[in] VBoard Title
   */
  @macroExpand
  public void setBoardTitle(String boardTitle)
  {
    setStateUI("boardTitle", boardTitle);
    // Kept so getBoardTitle can answer without the client; the style setters here keep nothing on
    // the server.
    this.title = boardTitle;
  }

  public void setPieceLabelFont(Font pieceLabelFont)
  {
    setStateUI("pieceLabelFont", pieceLabelFont);
  }

  public void setPieceValueFont(Font pieceValueFont)
  {
    setStateUI("pieceValueFont", pieceValueFont);
  }

  @Override
  public void setTextColor(Color textColor)
  {
    setStateUI("textColor", textColor);
  }

  @Override
  public void setTitleColor(Color titleColor)
  {
    setStateUI("titleColor", titleColor);
  }

  /**
   * This method call for setup VBoard color.
   * 
   * @param color[in] color for pieceValueColor
   */
  public void setPieceValueColor(Color color)
  {
    setStateUI("pieceValueColor", color);
  }

  /**
   * This method call for setup VBoard color.
   * 
   * @param color[in] color for pieceLabelColor
   */
  public void setPieceLabelColor(Color color)
  {
    setStateUI("pieceLabelColor", color);
  }

  /**
   * This method call for setup VBoard color.
   * 
   * @param color[in] color for pieceBGColor
   */
  public void setPieceBGColor(Color color)
  {
    setStateUI("pieceBGColor", color);
  }

  /**
   * This method call for setup VBoard color.
   * 
   * @param colors[in] array of colors for pieceBGPaint
   */
  public void setPieceBGPaint(Color[] colors)
  {
    setStateUI("pieceBGPaint", colors);
  }

  public void setPieceBorderColor(Color color)
  {
    setCompositeStateUI("pieceBorderColor", new Object[] { color });
  }

  public void clearBoard()
  {
    invokeUI("clearBoard");
  }

  public void setData(List<VBoardDataBam> dataList)
  {
    this.dataList = dataList;
    // Labels and values go out in one update, both built from the list just stored.
    setCompositeStateUI("labelsAndValues", new Object[] { getLabels(), getValues() });
    // extraProps is kept until the next uploadStateUI sends and clears it; setExtraProperties
    // sends nothing when the new list is empty.
    extraProps = extractProperties(dataList);
    setExtraProperties(extraProps);
    // Resends the last flag stored by setBackgroundTransparency.
    setBackgroundTransparency(isTransparency);

  }

  /**
   * this function for initialize default label and value
   */
  private void initLabelAndValue()
  {
    getLabels();
    getValues();
  }

  public List<String> getLabels()
  {
    List<String> labels = new ArrayList<String>();
    if (dataList != null)
    {
      for (VBoardDataBam data : dataList)
      {
        labels.add(data.getLabel());
      }
      return labels;
    }
    return labels;
  }

  public List<Integer> getValues()
  {
    List<Integer> values = new ArrayList<Integer>();
    if (dataList != null)
    {
      for (VBoardDataBam data : dataList)
      {
        values.add(data.getValue());
      }
      return values;
    }
    return values;
  }

  public int getIndexOfLabel(String pieceLabel)
  {
    // The first match wins and a missing label gives -1: with labels [A, B, A], "A" gives 0 and
    // "C" gives -1.
    return getLabels().indexOf(pieceLabel);
  }

  public List<VBoardDataBam> getDataList()
  {
    // Returns the stored list itself, so changes made through it show in later getLabels and
    // getValues calls.
    return this.dataList;
  }

  /**
   * Set Font for the VBoard title
   * 
   * @param font
   */
  public void setTitleFont(Font font)
  {
    setStateUI("titleFont", font);
  }

  /**
   * Set border paint visibility
   * 
   * @param borderVisible[yes | no]
   */
  @Override
  public void setBorderPainted(boolean borderVisible)
  {
    setStateUI("borderPainted", borderVisible);
  }

  /**
   * Set border stroke
   * 
   * @param borderStroke
   */
  @Override
  public void setBorderStroke(int borderStroke)
  {
    setStateUI("borderStroke", borderStroke);
  }

  /**
   * Set border color
   * 
   * @param borderColor
   */
  @Override
  public void setBorderColor(Color borderColor)
  {
    setStateUI("borderColor", borderColor);
  }

  @Override
  public void setBorder(boolean borderVissible, Color borderColor, int borderStroke)
  {
    // These calls reach this class's overrides, which send separate borderColor, borderStroke and
    // borderPainted states; the base class's stored border fields and its BorderFactory border are
    // left as they were.
    setBorderColor(borderColor);
    setBorderStroke(borderStroke);
    setBorderPainted(borderVissible);
  }

  public void setAnimationDuration(int milisec)
  {
    setStateUI("animationDuration", milisec);
  }

  public void setPieceBorderPainted(boolean b)
  {
    setStateUI("pieceBorderPainted", b);
  }

  public void setPieceLabelAlignment(int alignment)
  {
    setStateUI("pieceLabelAlignment", alignment);
  }

  public void setPieceValueAlignment(int alignment)
  {
    setStateUI("pieceValueAlignment", alignment);
  }

}
