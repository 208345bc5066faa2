package ch.veltavan.ivy.designer.webeditor.editors.ge.models;

/**
 * AdjustOffset class is used to correct offset in source editor after some operations
 */
public class AdjustOffset
{
  private String fSource;
  private int fGEAdjustOffset;

  /**
   * Pairs a source text with an offset correction for the graphical editor. Both values can be
   * changed later through the setters.
   */
  public AdjustOffset(String source, int geAdjustOffset)
  {
    fSource = source;
    fGEAdjustOffset = geAdjustOffset;
  }

  /**
   * get source
   * 
   * @return String
   */
  public String getSource()
  {
    return fSource;
  }

  /**
   * set source
   * 
   * @param source
   */
  public void setSource(String source)
  {
    fSource = source;
  }

  /**
   * get gE adjust offset
   * 
   * @return int
   */
  public int getGEAdjustOffset()
  {
    return fGEAdjustOffset;
  }

  /**
   * set gE adjust offset
   * 
   * @param geAdjustOffset
   */
  public void setGEAdjustOffset(int geAdjustOffset)
  {
    fGEAdjustOffset = geAdjustOffset;
  }
}
