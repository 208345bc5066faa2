package ch.veltavan.awtExt.icons;

import ch.veltavan.awtExt.bpmnIcons.BpmnIconColorStyle;
import ch.veltavan.awtExt.bpmnIcons.ISimpleBpmnIcon;
import ch.veltavan.awtExt.bpmnIcons.decorator.DecoratorIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.Icon;

/**
 * The icon of a process symbol: its name, the BPMN shape and the decorator the user chose for it
 * (<code>null</code> for the symbol's standard one). Instances are immutable; decorate gives a new
 * one.
 */
public final class BpmnIcon
{
  private final String name;
  private final ISimpleBpmnIcon icon;
  private final DecoratorIcon decorator;

  public BpmnIcon(String name, ISimpleBpmnIcon icon)
  {
    this(name, icon, null);
  }

  private BpmnIcon(String name, ISimpleBpmnIcon icon, DecoratorIcon decorator)
  {
    this.name = name;
    this.icon = icon;
    this.decorator = decorator;
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the BPMN shape, without the decorator
   */
  public ISimpleBpmnIcon getIcon()
  {
    return icon;
  }

  /**
   * @return the shape painted in the colors of the style, with the decorator in its center
   */
  public Icon getIcon(BpmnIconColorStyle style)
  {
    return new StyledIcon(style);
  }

  /**
   * @return the decorator, or <code>null</code> if the symbol shows its standard one
   */
  public DecoratorIcon decorator()
  {
    return decorator;
  }

  /**
   * @return a copy of this icon with the given decorator (<code>null</code> for none)
   */
  public BpmnIcon decorate(DecoratorIcon newDecorator)
  {
    return new BpmnIcon(name, icon, newDecorator);
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    BpmnIcon other = (BpmnIcon) obj;
    return Objects.equals(name, other.name)
            && Objects.equals(icon, other.icon)
            && Objects.equals(decorator == null ? null : decorator.uri(),
                    other.decorator == null ? null : other.decorator.uri());
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(name, icon, decorator == null ? null : decorator.uri());
  }

  @Override
  public String toString()
  {
    return "BpmnIcon [name=" + name + (decorator == null ? "" : ", decorator=" + decorator.uri()) + "]";
  }

  private final class StyledIcon implements Icon
  {
    private final BpmnIconColorStyle style;

    private StyledIcon(BpmnIconColorStyle style)
    {
      this.style = style;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      icon.paintIcon(c, g, x, y, style);
      if (decorator != null)
      {
        int dx = x + (icon.getIconWidth() - decorator.getIconWidth()) / 2;
        int dy = y + (icon.getIconHeight() - decorator.getIconHeight()) / 2;
        decorator.paintIcon(c, g, dx, dy);
      }
    }

    @Override
    public int getIconWidth()
    {
      return icon.getIconWidth();
    }

    @Override
    public int getIconHeight()
    {
      return icon.getIconHeight();
    }
  }
}
