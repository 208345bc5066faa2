/*
 * Rebuilds a text field border into one of four shapes around a single main border: the main
 * border alone, the main border plus an empty margin in a VCompoundBorder, a FadingBorder around
 * the main border, or a FadingBorder around that compound. When the incoming border already has
 * the wanted wrapper type, that object is updated in place and returned. getMainBorder strips the
 * wrappers first, so repeated calls rewrap the same main border instead of nesting deeper.
 */
package ch.veltavan.ulc.vwidget.client.border;

import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public final class VTextFieldBorderUtil
{
  private static final Insets EMPTY_INSETS = new Insets(0, 0, 0, 0);

  private VTextFieldBorderUtil()
  {
    //NOP
  }
  
  /**
   * Returns the insets of the main border only, without the margin. The constant is cloned because
   * Insets is mutable and callers could otherwise change the shared instance.
   */
  public static Insets getOutsideBorderInsets(Border currentBorder, JTextField textField)
  {
    Border mainBorder = getMainBorder(currentBorder);
    if (mainBorder != null)
    {
      return mainBorder.getBorderInsets(textField);
    }
    return (Insets) EMPTY_INSETS.clone();
  }

  /**
   * fade selects a FadingBorder wrapper, and isIconsVisible adds the margin as the inner border.
   * Example: fade true and icons visible on a plain border B give FadingBorder(VCompoundBorder(B,
   * margin)).
   */
  public static Border customizeBorder(Border border, Insets margin, boolean fade, boolean isIconsVisible)
  {
    EmptyBorder emptyBorder = new EmptyBorder(margin);
    Border mainBorder = getMainBorder(border);

    if (fade)
    {
      return customizeFadingBorder(border, mainBorder, emptyBorder, isIconsVisible);
    }
    else
    {
      return customizeNonFadingBorder(border, mainBorder, emptyBorder, isIconsVisible);
    }
  }

  private static Border customizeFadingBorder(Border border, Border mainBorder, EmptyBorder emptyBorder, boolean isIconsVisible)
  {
    if(isIconsVisible)
    {
      return customizeFadingBorderWithVisibleIcons(border, mainBorder, emptyBorder);
    }
    else
    {
      return customizeFadingBorderWithInvisibleIcons(border, mainBorder);
    }


  }

  private static Border customizeNonFadingBorder(Border border, Border mainBorder, EmptyBorder emptyBorder, boolean isIconsVisible)
  {
    if(isIconsVisible)
    {
      return customizeNonFadingBorderWithVisibleIcons(border, mainBorder, emptyBorder);
    }
    else
    {
      // Without fading and without icons, every wrapper and the margin are dropped.
      return mainBorder;
    }
  }

  private static Border customizeNonFadingBorderWithVisibleIcons(Border border, Border mainBorder,
                                                                 EmptyBorder emptyBorder)
  {
    // Reuses the existing compound by putting the unwrapped main border outside and the new margin
    // inside.
    if (instanceOfVCompoundBorder(border))
    {
      ((VCompoundBorder) border).setOutsideBoder(mainBorder);
      ((VCompoundBorder) border).setInsideBoder(emptyBorder);
      return border;
    }
    return new VCompoundBorder(mainBorder, emptyBorder);
  }

  private static Border customizeFadingBorderWithInvisibleIcons(Border border, Border mainBorder)
  {
    if (instanceOfFadingBorder(border))
    {
      ((FadingBorder)border).setFadedBorder(mainBorder);
      return border;
    }
    return new FadingBorder(mainBorder);
  }

  private static Border customizeFadingBorderWithVisibleIcons(Border border, Border mainBorder, EmptyBorder emptyBorder)
  {
    // Reusing an existing FadingBorder keeps its current alpha and timer; only its content is
    // swapped or updated.
    if (instanceOfFadingBorder(border))
    {
      Border fadedBorder = ((FadingBorder)border).getFadedBorder();
      if (instanceOfVCompoundBorder(fadedBorder))
      {
        ((VCompoundBorder) fadedBorder).setOutsideBoder(mainBorder);
        ((VCompoundBorder)fadedBorder).setInsideBoder(emptyBorder);
      }
      else
      {
        fadedBorder = new VCompoundBorder(mainBorder, emptyBorder);
      }
      ((FadingBorder)border).setFadedBorder(fadedBorder);
      return border;
    }
    Border fadedBorder = new VCompoundBorder(mainBorder, emptyBorder);
    return new FadingBorder(fadedBorder);
  }

  private static boolean instanceOfFadingBorder(Border border)
  {
    return border instanceof FadingBorder;
  }

  private static boolean instanceOfVCompoundBorder(Border border)
  {
    return border instanceof VCompoundBorder;
  }

  /**
   * Unwraps recursively, so FadingBorder(VCompoundBorder(B, m)) yields B. The outside border of a
   * VCompoundBorder is not unwrapped further, and null yields null.
   */
  private static Border getMainBorder(Border border)
  {
    Border result;
    if (instanceOfFadingBorder(border))
    {
      Border fadedBorder = ((FadingBorder) border).getFadedBorder();
      result = getMainBorder(fadedBorder);
    }
    else if (instanceOfVCompoundBorder(border))
    {
      result = ((VCompoundBorder) border).getOutsideBorder();
    }
    else
    {
      result = border;
    }
    return result;
  }


  /**
   * Adds setters for CompoundBorder's protected outsideBorder and insideBorder fields, so an
   * installed border can be changed without creating a new one.
   */
  public static class VCompoundBorder extends CompoundBorder
  {
    private static final long serialVersionUID = 1L;

    public VCompoundBorder(Border pOutsideBorder, Border pInsideBorder)
    {
      super(pOutsideBorder, pInsideBorder);
    }

    public void setOutsideBoder(Border pOutsideBorder)
    {
      this.outsideBorder = pOutsideBorder;
    }

    public void setInsideBoder(Border pInsideBorder)
    {
      this.insideBorder = pInsideBorder;
    }
  }
}
