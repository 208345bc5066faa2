// Stand-in for the rich-dialog UI toolkit (outside code that no registry serves); written from the callers in this tree.
package com.solvozo.base.application;

import java.util.Objects;

import com.solvozo.base.application.util.ULCIcon;
import com.solvozo.base.server.ICellComponent;

/** A label: text and icon with their alignment, and the component it labels. */
public class ULCLabel extends ULCComponent implements IRendererComponent
{
  private static final long serialVersionUID = 1L;

  private String text;
  private ULCIcon icon;
  private int horizontalAlignment = IDefaults.LEADING;
  private int verticalAlignment = IDefaults.CENTER;
  private int horizontalTextPosition = IDefaults.TRAILING;
  private int verticalTextPosition = IDefaults.CENTER;
  private ULCComponent labelFor;
  private int iconTextGap = 4;

  private com.solvozo.base.application.datatype.IDataType dataType;

  /** the data type that formats the value shown */
  public com.solvozo.base.application.datatype.IDataType getDataType() { return dataType; }

  public void setDataType(com.solvozo.base.application.datatype.IDataType dataType)
  {
    this.dataType = dataType;
    setStateUI("dataType", dataType);
  }

  /** the space between the icon and the text */
  public int getIconTextGap()
  {
    return iconTextGap;
  }

  public void setIconTextGap(int gap)
  {
    iconTextGap = setStateUI("iconTextGap", iconTextGap, gap);
  }

  public ULCLabel()
  {
    this(null, null, IDefaults.LEADING);
  }

  public ULCLabel(String text)
  {
    this(text, null, IDefaults.LEADING);
  }

  public ULCLabel(String text, int horizontalAlignment)
  {
    this(text, null, horizontalAlignment);
  }

  public ULCLabel(ULCIcon icon)
  {
    this(null, icon, IDefaults.CENTER);
  }

  public ULCLabel(ULCIcon icon, int horizontalAlignment)
  {
    this(null, icon, horizontalAlignment);
  }

  public ULCLabel(String text, ULCIcon icon, int horizontalAlignment)
  {
    this.text = text;
    this.icon = icon;
    this.horizontalAlignment = horizontalAlignment;
  }

  /** sends the text, icon and alignment given before the client half existed */
  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    setStateUI("text", text);
    setStateUI("icon", icon);
    setStateUI("horizontalAlignment", horizontalAlignment);
  }

  public String getText() { return text; }
  public void setText(String text) { String old = this.text; this.text = text; setStateUI("text", old, text); }
  public ULCIcon getIcon() { return icon; }
  public void setIcon(ULCIcon icon) { this.icon = icon; setStateUI("icon", icon); }
  public int getHorizontalAlignment() { return horizontalAlignment; }
  public void setHorizontalAlignment(int alignment) { int old = horizontalAlignment; horizontalAlignment = alignment; setStateUI("horizontalAlignment", old, alignment); }
  public int getVerticalAlignment() { return verticalAlignment; }
  public void setVerticalAlignment(int alignment) { int old = verticalAlignment; verticalAlignment = alignment; setStateUI("verticalAlignment", old, alignment); }
  public int getHorizontalTextPosition() { return horizontalTextPosition; }
  public void setHorizontalTextPosition(int position) { int old = horizontalTextPosition; horizontalTextPosition = position; setStateUI("horizontalTextPosition", old, position); }
  public int getVerticalTextPosition() { return verticalTextPosition; }
  public void setVerticalTextPosition(int position) { int old = verticalTextPosition; verticalTextPosition = position; setStateUI("verticalTextPosition", old, position); }
  public ULCComponent getLabelFor() { return labelFor; }

  /** shows the value as text */
  public void setValue(Object value)
  {
    setText(value == null ? "" : value.toString());
  }

  @Override
  public void copyAttributes(ICellComponent source)
  {
    if (source instanceof ULCLabel label)
    {
      setText(label.getText());
      setIcon(label.getIcon());
      setBackground(label.getBackground());
      setForeground(label.getForeground());
      setFont(label.getFont());
      setOpaque(label.isOpaque());
      setHorizontalAlignment(label.getHorizontalAlignment());
      setToolTipText(label.getToolTipText());
    }
  }

  @Override
  public boolean areAttributesEqual(ICellComponent component)
  {
    return component instanceof ULCLabel label && Objects.equals(getText(), label.getText())
            && Objects.equals(getIcon(), label.getIcon()) && Objects.equals(getBackground(), label.getBackground())
            && Objects.equals(getForeground(), label.getForeground()) && Objects.equals(getFont(), label.getFont())
            && isOpaque() == label.isOpaque() && getHorizontalAlignment() == label.getHorizontalAlignment()
            && Objects.equals(getToolTipText(), label.getToolTipText());
  }

  @Override
  public int attributesHashCode()
  {
    return Objects.hash(getText(), getIcon(), getBackground(), getForeground(), getFont(), isOpaque(),
            getHorizontalAlignment(), getToolTipText());
  }
}
