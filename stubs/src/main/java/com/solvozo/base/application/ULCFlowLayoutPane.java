// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that places its components in a row, wrapping to the next row when the row is full. */
public class ULCFlowLayoutPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private int alignment = IDefaults.CENTER;
  private int hgap = 5;
  private int vgap = 5;

  public ULCFlowLayoutPane()
  {
  }

  public ULCFlowLayoutPane(int alignment)
  {
    this.alignment = alignment;
  }

  public ULCFlowLayoutPane(int alignment, int hgap, int vgap)
  {
    this.alignment = alignment;
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public int getAlignment() { return alignment; }
  public void setAlignment(int alignment) { int old = this.alignment; this.alignment = alignment; setStateUI("alignment", old, alignment); }
  public int getHgap() { return hgap; }
  public void setHgap(int hgap) { int old = this.hgap; this.hgap = hgap; setStateUI("hgap", old, hgap); }
  public int getVgap() { return vgap; }
  public void setVgap(int vgap) { int old = this.vgap; this.vgap = vgap; setStateUI("vgap", old, vgap); }
}
