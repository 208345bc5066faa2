package ch.veltavan.ulc.vwidget.client.border;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * This border fades another border in/out. 
 */
public class FadingBorder implements Border
{
  /**
   * Changeable and faded border
   */
  private Border fFadedBorder;
  /**
   * The alpha value (transparency) to paint the border
   */
  private float alpha = 1;
  /**
   * The interval time between repaints
   */
  private static final int REPAINT_INTERVAL = 10;
  /**
   * Total animation time in milliseconds
   */
  private int animationDuration = 50;
  /**
   * Value of alpha that changes between fade-out steps
   */
  private float alphaValue = 1f / (animationDuration / REPAINT_INTERVAL);
  /**
   * Timer to schedule the alpha value changes for fading
   */
  private Timer timer;
  /*
   * Component, whose border is faded in/out
   */
  private Component fComponent;

  
  /**
   * Constructs a faded border that supports fading in/out animations
   *
   * @param fadedBorder Border to be changed
   */
  public FadingBorder(Border fadedBorder)
  {
    fFadedBorder = fadedBorder;
  }
 
  /**
   * Returns the faded border
   * @return faded border
   */
  public Border getFadedBorder()
  {
    return fFadedBorder;
  }
  
  public void setFadedBorder(Border fadedBorder)
  {
    this.fFadedBorder = fadedBorder;
  }
  
  /*
   * (non-Javadoc)
   * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
   */
  public void paintBorder(Component component, Graphics g, int x, int y, int width, int height)
  {
    if (fFadedBorder == null)
    {
      return;
    }
    // The component is remembered so that timer ticks can repaint it. Before the first paint, a
    // tick just snaps alpha to its end value without repainting.
    fComponent = component;
    // paint faded border
    if (g instanceof Graphics2D) // use Java2D operation
    {
      Graphics2D graphics2d = (Graphics2D) g;
      Composite originalComposite = graphics2d.getComposite();
      // The finally block restores the composite so the shared Graphics is not left translucent
      // for later painting.
      try
      {
        // create composite with alpha value
        graphics2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
          alpha));
        if (component.getParent() != null)
        {
          // paint with the parent component if there is one
          fFadedBorder.paintBorder(component.getParent(), g, x, y, width, height);
        }
        else
        {
          fFadedBorder.paintBorder(component, g, x, y, width, height);
        }
      }
      finally
      {
        graphics2d.setComposite(originalComposite);
      }
    }
    else
    {
      // Without Graphics2D the alpha is ignored and the border is painted fully opaque.
      fFadedBorder.paintBorder(component, g, x, y, width, height);
    }
  }
  /*
   * (non-Javadoc)
   * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
   */
  public Insets getBorderInsets(Component component)
  {
    if (fFadedBorder != null)
    {
      return fFadedBorder.getBorderInsets(component);
    }
    // A new Insets is returned on each call because callers may modify it.
    return new Insets(0, 0, 0, 0);
  }
  /*
   * (non-Javadoc)
   * @see javax.swing.border.Border#isBorderOpaque()
   */
  public boolean isBorderOpaque()
  {
    // With no wrapped border or while translucent, the border reports itself as not opaque.
    return (fFadedBorder != null) && (alpha >= 1f) && fFadedBorder.isBorderOpaque();
  }
  /**
   * Fade out this border starting from the current fading stage 
   * until it totally disappears.
   */
  public void fadeOut()
  {
    startFadeTimer(new FadeOutAction());
  }
  /**
   * Fade in this border starting from the current fading stage 
   * until it is fully visible.
   */
  public void fadeIn()
  {
    startFadeTimer(new FadeInAction());
  }
  /**
   * Starts the scheduled fade in/out timer 
   * @param listener Fade in/out action
   */
  private void startFadeTimer(ActionListener listener)
  {
    // Stopping the running timer keeps a fade-in and a fade-out from running together. The new
    // fade continues from the current alpha.
    if (timer != null)
    {
      timer.stop();
    }
    // With the defaults, a 50 ms duration and a 10 ms interval give 5 ticks of 0.2 alpha each.
    timer = new Timer(REPAINT_INTERVAL, listener);
    timer.start();
  }
  /**
   * Action for fading in a border between every schedule run
   */
  private class FadeInAction implements ActionListener
  {
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
      if (fComponent == null)
      {
        alpha = 1f;
        timer.stop();
        return;
      }
      else
      {
        alpha += alphaValue;
        // Alpha is clamped so that overshooting by a partial step still ends at exactly 1.
        if (alpha >= 1f)
        {
          alpha = 1f;
          timer.stop();
        }
        fComponent.repaint();
      }
    }
  }
  /**
   * Action for fading out a border between every schedule run
   */
  private class FadeOutAction implements ActionListener
  {
    /*
     * (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
      if (fComponent == null)
      {
        alpha = 0f;
        timer.stop();
        // nothing to do
        return;
      }
      else
      {
        alpha -= alphaValue;
        if (alpha <= 0f)
        {
          alpha = 0f;
          timer.stop();
        }
        fComponent.repaint();
      }
    }
  }
  /**
   * Sets the animation time
   * 
   * @param duration Animation time in milliseconds
   */
  public void setAnimationDuration(int duration)
  {
    this.animationDuration = duration;
    // The integer division truncates: 25 ms gives 2 steps of 0.5. Under 10 ms it divides by int 0,
    // so the step becomes Infinity and a single tick finishes the fade.
    this.alphaValue = 1f / (animationDuration / REPAINT_INTERVAL);
  }
  
  public boolean isWrapperOf(Border border)
  {
    if (border == null)
    {
      return false;
    }
    // Compares with equals on the wrapped border. A null border never matches.
    return border.equals(fFadedBorder);
  }
  
  public float getAlpha()
  {
    return alpha;
  }
}
