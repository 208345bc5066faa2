package ch.veltavan.ivy.guiComponents.swt.internal.editors.ivyscript;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * This creates colors to be used through-out java editors.
 * Colors are cached and reused with subsequents requests for
 * a color.
 */
public class SharedTextColors implements IColorManager 
{
  /**
   * The manager is chosen once, when the class loads, and is shared by every instance. Outside a
   * running platform it is a local RGB cache; otherwise it is the JDT color manager.
   */
  private static final IColorManager colorManager = getColorManager();
  private static int openInstances;
  private Color hyperlinkUnderliningColor;
  private boolean disposed;
  
  /**
   * Creates a color registry for Java text colors.
   */
  public SharedTextColors() 
  {
    openInstances++;
    // Fetched through the shared manager, so the black is cached rather than created per instance.
    this.hyperlinkUnderliningColor = this.getColor(new RGB(0, 0, 0)); //Color for underline of hyperlinks
  }

  /**
   * Returns the color for hyperlink underlining.
   * 
   * @return the color for hyperlink underlining
   */
  public Color getHyperlinkUnderliningColor() 
  {
    return this.hyperlinkUnderliningColor;
  }

  /*
   * @see org.eclipse.jdt.ui.text.IColorManager#getColor(org.eclipse.swt.graphics.RGB)
   */
  @Override
  public Color getColor(RGB rgb)
  {
    return colorManager.getColor(rgb);
  }
  
  /*
   * @see org.eclipse.jdt.ui.text.IColorManager#getColor(java.lang.String)
   */
  @Override
  public Color getColor(String key)
  {
    return colorManager.getColor(key);
  }
  
  /*
   * @see org.eclipse.jdt.ui.text.IColorManager#dispose()
   */
  @Override
  public void dispose()
  {
    // The shared manager is disposed only when the last instance is disposed, and only in device
    // mode; the JDT color manager belongs to the IDE.
    if (disposed)
    {
      return;
    }
    disposed = true;
    if (--openInstances == 0 && colorManager instanceof DeviceColorManager)
    {
      colorManager.dispose();
    }
  }
  
  private static final IColorManager getColorManager()
  {
    if (!Platform.isRunning())
    {
      return new DeviceColorManager();
    }
    else
    {
      return JavaUI.getColorManager();
    }
  }
  
  private static final class DeviceColorManager implements IColorManager
  {
    /**
     * The cache is static and keyed by RGB. Display.getCurrent() is null off the UI thread, so
     * colors must be requested on that thread.
     */
    private static final Map<RGB, Color> CACHE = new HashMap<>();

    @Override
    public Color getColor(RGB rgb)
    {
      return CACHE.computeIfAbsent(rgb, k -> new Color(Display.getCurrent(), k));
    }

    @Override
    public Color getColor(String key)
    {
      // String keys are not supported in this mode; the result is always null.
      return null;
    }

    @Override
    public void dispose()
    {
      CACHE.values().forEach(Color::dispose);
      CACHE.clear();
    }
    
  }
}
