// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

/** A pane that shows one of its components (cards) at a time; each card has a name. */
public class ULCCardPane extends ULCContainer
{
  private static final long serialVersionUID = 1L;

  private ULCComponent selected;
  private int hgap;
  private int vgap;

  public ULCCardPane()
  {
  }

  public ULCCardPane(int hgap, int vgap)
  {
    this.hgap = hgap;
    this.vgap = vgap;
  }

  public int getHgap() { return hgap; }
  public void setHgap(int hgap) { this.hgap = hgap; setStateUI("hgap", hgap); }
  public int getVgap() { return vgap; }
  public void setVgap(int vgap) { this.vgap = vgap; setStateUI("vgap", vgap); }

  public void addCard(String name, ULCComponent card)
  {
    add(card, name);
    if (selected == null)
    {
      setSelectedComponent(card);
    }
  }

  public void removeCard(String name)
  {
    ULCComponent card = getCard(name);
    if (card != null)
    {
      remove(card);
    }
  }

  public void removeCard(ULCComponent card)
  {
    remove(card);
  }

  @Override
  public void remove(ULCComponent component)
  {
    super.remove(component);
    if (component == selected)
    {
      selected = getComponentCount() > 0 ? getComponent(0) : null;
    }
  }

  /** the card of the name, or null */
  public ULCComponent getCard(String name)
  {
    for (ULCComponent card : getComponents())
    {
      if (name.equals(getConstraintsOf(card)))
      {
        return card;
      }
    }
    return null;
  }

  public ULCComponent getSelectedComponent()
  {
    return selected;
  }

  public void setSelectedComponent(ULCComponent card)
  {
    if (card != null && indexOf(card) < 0)
    {
      throw new IllegalArgumentException("not a card of this pane: " + card);
    }
    selected = card;
    invokeUI("setSelectedComponent", new Object[] {card});
  }
}
