/*
 * Lays out child components in wrapping rows and lets the keyboard move focus between them or
 * reorder them, while reporting clicks and moves through fireEventULC. createBasicObject builds a
 * FlowTablePane whose layout is a FlowTableLayout. Each child added to it gets a click listener
 * and a set of arrow-key bindings. Each addition, and the first few resizes, recompute the pane's
 * preferred size with reCalculatePreferSize and, when the pane sits inside a JScrollPane, hand
 * that size to its parent. Plain arrows move focus by one cell or by getColumnNumber cells; Ctrl
 * plus an arrow changes the child's z-order and fires a "move" event, and holding Ctrl shows a
 * MovingBorder marking which directions are still open.
 */
package ch.veltavan.ulc.vwidget.client;

import ch.veltavan.ulc.vwidget.client.border.MovingBorder;

import com.solvozo.base.client.UIFlowLayoutPane;
import com.solvozo.base.client.border.UILineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class UIVFlowTablePane extends UIFlowLayoutPane
{

  /**
   * Preferred height, in pixels, forced onto the parent during the early resizes, whatever the
   * real row total is.
   */
  private static final int EMPTY_ROW = 300;
  /**
   * Number of resize events after which the early height override stops.
   */
  private static final int MAX_RESIZED_TIMES = 3;

  /**
   * Starts true and is cleared once resizedTimes reaches MAX_RESIZED_TIMES; nothing sets it back
   * to true.
   */
  private boolean isFirstTime = true;
  private AtomicInteger resizedTimes = new AtomicInteger(0);// fire componentResized() method three times in the beginning

  @Override
  protected Object createBasicObject(Object[] args)
  {
    // Listeners are attached before the pane is returned, so children added later all pass through
    // componentAdded.
    FlowTablePane tableFlowPane = new FlowTablePane();
    tableFlowPane.addContainerListener(new ContainerAdapter()
    {
      @Override
      public void componentAdded(ContainerEvent event)
      {
        // The cast requires every added child to be a JComponent; any other Component throws
        // ClassCastException here.
        JComponent component = (JComponent) event.getChild();
        // The name is read once, when the child is added, so click events keep reporting that name
        // even if the child is renamed later.
        String componentName = component.getName();

        component.addMouseListener(new MouseAdapter()
        {
          @Override
          public void mouseClicked(MouseEvent event)
          {
            // A fresh map is built for each click, carrying the click count and the child's name
            // as read when it was added.
            Map<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put("clickCount", Integer.valueOf(event.getClickCount()));
            eventProperties.put("componentName", componentName);

            fireEventULC("MouseEvent", "mouseClicked", new Object[] { eventProperties });
          }
        });

        FlowTablePane pane = (FlowTablePane) event.getContainer();
        // Key bindings are registered per child, so arrow keys act only while that child or one of
        // its descendants has focus.
        registerKeyListener(component, pane);
        // A new child can open a new row, so the preferred size is recomputed and pushed to the
        // parent after every addition.
        Dimension resizedDimension = reDrawComs();
        updateParentContainer(resizedDimension);
      }
    });

    tableFlowPane.addComponentListener(new ComponentAdapter()
    {
      @Override
      public void componentResized(ComponentEvent e)
      {
        // The counter grows on every resize, but it only matters while isFirstTime is set.
        // Example: resizes 1 and 2 push height 300 to the parent, resize 3 pushes it and clears
        // the flag, and from resize 4 on only the pane's own preferred size is refreshed.
        resizedTimes.incrementAndGet();
        Dimension resizedDimension = reDrawComs();
        if (isFirstTime)
        {
          resizedDimension.height = EMPTY_ROW; // only touch the prefer height first time
          updateParentContainer(resizedDimension);
          if (resizedTimes.get() == MAX_RESIZED_TIMES)
          {
            isFirstTime = false;
          }
        }
      }
    });

    return tableFlowPane;
  }

  public FlowTablePane getFlowTablePane()
  {
    return (FlowTablePane) getBasicObject();
  }

  private void updateParentContainer(Dimension resizedDimension)
  {
    // Acts only when the pane is nested inside a JScrollPane. It sets the size on the pane's
    // direct parent, not on the scroll pane, and validate lays that parent out again.
    Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, this.getFlowTablePane());
    if (scrollPane != null)
    {
      this.getFlowTablePane().getParent().setPreferredSize(resizedDimension);
      this.getFlowTablePane().getParent().validate();
    }
  }

  /**
   * redraw all panes in the tablePane with recalculated prefer size
   */
  public Dimension reDrawComs()
  {
    Dimension resizedDimension = reCalculatePreferSize(getFlowTablePane());
    // Pinning the width at 1 keeps the preferred width from pushing the container wider, so only
    // the computed height decides how much space is asked for.
    resizedDimension.width = 1; // judge if need to resize is based on {@code FlowLayout.preferredLayoutSize(Container
    // target)}
    getFlowTablePane().setPreferredSize(resizedDimension);
    return resizedDimension;
  }

  private int getHgap()
  {
    // Casts the layout to FlowLayout, so FlowTableLayout must extend it or this throws
    // ClassCastException; getVgap has the same requirement.
    return ((FlowLayout) getFlowTablePane().getLayout()).getHgap();
  }

  private int getVgap()
  {
    return ((FlowLayout) getFlowTablePane().getLayout()).getVgap();
  }

  /**
   * recalculate the prefer size of the container
   */
  private Dimension reCalculatePreferSize(Container target)
  {
    Dimension dim;

    // Holds the AWT tree lock so the child list and sizes cannot change while rows are being
    // counted.
    synchronized (target.getTreeLock())
    {
      int targetWidth = target.getSize().width;

      // A pane that has not been laid out yet reports width 0. Treating that as unlimited puts
      // every visible child in one row.
      if (targetWidth == 0)
        targetWidth = Integer.MAX_VALUE;

      int hgap = getHgap();
      int vgap = getVgap();
      Insets insets = target.getInsets();
      int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
      int maxWidth = targetWidth - horizontalInsetsAndGap;

      dim = new Dimension(0, 0);
      int rowWidth = 0;
      int rowHeight = 0;

      int compNum = target.getComponentCount();
      for (int i = 0; i < compNum; i++)
      {
        // Example with no insets, hgap and vgap 5, width 220 and three 100x30 children: maxWidth
        // is 210. The first two fit (rowWidth 205), and the third wraps because 205 + 100 > 210.
        // The rows end as width 205 and height 65, and adding gaps gives 215 by 75.
        Component m = target.getComponent(i);

        // Invisible children take no space and do not start a new row.
        if (m.isVisible())
        {
          Dimension d = m.getPreferredSize();
          // The wrap test compares the row width without the hgap that would come before the next
          // child.
          if (rowWidth + d.width > maxWidth)
          {
            addRow(dim, rowWidth, rowHeight);
            rowWidth = 0;
            rowHeight = 0;
          }
          if (rowWidth != 0)
          {
            rowWidth += hgap;
          }

          rowWidth += d.width;
          rowHeight = Math.max(rowHeight, d.height);
        }
      }
      // Closes the last row. With no visible children this adds nothing, and the result is just
      // the insets plus two gaps each way.
      addRow(dim, rowWidth, rowHeight);

      dim.width += horizontalInsetsAndGap;
      dim.height += insets.top + insets.bottom + (vgap * 2);

    }
    return dim;
  }

  private void addRow(Dimension dim, int rowWidth, int rowHeight)
  {
    dim.width = Math.max(dim.width, rowWidth);

    // The vertical gap goes only between rows, so the first row adds its height alone.
    if (dim.height > 0)
    {
      dim.height += getVgap();
    }

    dim.height += rowHeight;
  }

  /**
   * register key action including navigation and moving arrow.
   */
  private void registerKeyListener(final JComponent component, final FlowTablePane pane)
  {
    // Each direction is bound twice, for the main arrow key and the keypad arrow. Plain presses
    // move focus; Ctrl presses reorder the child and then redraw its moving border.
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        leftSelection(component, pane);
      }
    });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        leftSelection(component, pane);
      }
    });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveLeft(component, pane);
                updateMovingBorder(component, pane);
              }
            });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_LEFT, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveLeft(component, pane);
                updateMovingBorder(component, pane);
              }
            });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        rightSelection(component, pane);
      }
    });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        rightSelection(component, pane);
      }
    });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveRight(component, pane);
                updateMovingBorder(component, pane);
              }
            });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_RIGHT, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveRight(component, pane);
                updateMovingBorder(component, pane);
              }
            });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        upSelection(component, pane);
      }
    });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        upSelection(component, pane);
      }
    });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveUp(component, pane);
                updateMovingBorder(component, pane);
              }
            });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveUp(component, pane);
                updateMovingBorder(component, pane);
              }
            });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        downSelection(component, pane);
      }
    });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        downSelection(component, pane);
      }
    });

    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveDown(component, pane);
                updateMovingBorder(component, pane);
              }
            });
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, InputEvent.CTRL_DOWN_MASK),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                moveDown(component, pane);
                updateMovingBorder(component, pane);
              }
            });

    // Pressing Ctrl (key-press stroke with the Ctrl mask) shows the moving border before any arrow
    // is pressed, so the user sees the open directions.
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK, false),
            new AbstractAction()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void actionPerformed(ActionEvent e)
              {
                updateMovingBorder(component, pane);
                pane.validate();
              }
            });

    // Releasing Ctrl (key-release stroke, no modifiers) replaces the moving border with a light
    // gray line border and returns focus to this child, so the next arrow key acts on it.
    registerKeyListener(component, KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true), new AbstractAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e)
      {
        // BasicLineBorder is an inner class of UILineBorder, so an outer instance has to be
        // created first.
        UILineBorder uiLineBorder = new UILineBorder();
        component.setBorder(uiLineBorder.new BasicLineBorder(Color.LIGHT_GRAY, 1, 10));
        component.requestFocusInWindow();
        pane.validate();
      }
    });

  }

  private void registerKeyListener(JComponent component, KeyStroke keyStroke, Action action)
  {
    // The KeyStroke itself is the key in both the input map and the action map, which pairs each
    // stroke with its action. WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the binding fire while focus
    // is on the child or inside it.
    component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, keyStroke);
    component.getActionMap().put(keyStroke, action);
  }

  private boolean hasLeftNeighbor(JComponent component, FlowTablePane pane)
  {
    // The z-order index is the child's position in the pane's child list, which is also its place
    // in the row-by-row layout.
    int zIndex = pane.getComponentZOrder(component);
    if (zIndex > 0)
    {
      return true;
    }
    return false;
  }

  private boolean hasRightNeighbor(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    // Left and right ignore row boundaries. With 3 columns, index 2 has a right neighbour at index
    // 3, the first cell of the next row.
    if (zIndex + 1 < pane.getComponentCount())
    {
      return true;
    }
    return false;
  }

  private boolean hasUpNeighbor(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    // Up and down jump by a whole row. With 3 columns, index 5 has index 2 above it and index 8
    // below, if there are more than 8 children.
    if (zIndex - columnNum >= 0)
    {
      return true;
    }
    return false;
  }

  private boolean hasDownNeighbor(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    if (zIndex + columnNum < pane.getComponentCount())
    {
      return true;
    }
    return false;
  }

  /**
   * Does nothing in the last row, or where the row below is too short to have a cell under this
   * one.
   */
  private void downSelection(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    if (zIndex + columnNum < pane.getComponentCount())
    {
      int targetZIndex = zIndex + columnNum;
      Component targetComponent = pane.getComponent(targetZIndex);
      targetComponent.requestFocusInWindow();
      pane.validate();
    }
  }

  private void upSelection(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    if (zIndex - columnNum >= 0)
    {
      int targetZIndex = zIndex - columnNum;
      Component targetComponent = pane.getComponent(targetZIndex);
      targetComponent.requestFocusInWindow();
      pane.validate();
    }
  }

  /**
   * Moves focus only. validate re-lays out the pane, and the child order is left unchanged.
   */
  private void rightSelection(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    if (zIndex + 1 < pane.getComponentCount())
    {
      JComponent backComponent = (JComponent) pane.getComponent(zIndex + 1);
      backComponent.requestFocusInWindow();
      pane.validate();
    }
  }

  private void leftSelection(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    if (zIndex > 0)
    {
      JComponent backComponent = (JComponent) pane.getComponent(zIndex - 1);
      backComponent.requestFocusInWindow();
      pane.validate();
    }
  }

  /**
   * Reports both positions as z-order indices taken before the move, so the receiver can repeat
   * the same reorder on its own list.
   */
  private void fireMovingEventULC(int currentIndex, int nextIndex)
  {
    Map<String, Object> eventProperties = new HashMap<String, Object>();
    eventProperties.put("currentIndex", Integer.valueOf(currentIndex));
    eventProperties.put("nextIndex", Integer.valueOf(nextIndex));

    fireEventULC("MoveEvent", "move", new Object[] { eventProperties });
  }

  private void moveLeft(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int targetZIndex = zIndex - 1;
    if (zIndex > 0)
    {
      // setComponentZOrder removes the child and reinserts it one slot earlier, which in effect
      // swaps it with its left neighbour.
      pane.setComponentZOrder(component, targetZIndex);
      pane.validate();
      fireMovingEventULC(zIndex, targetZIndex);
    }
  }

  private void moveRight(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int targetZIndex = zIndex + 1;
    // At the last index targetZIndex equals the count, so nothing moves and no event fires.
    if (targetZIndex < pane.getComponentCount())
    {
      pane.setComponentZOrder(component, targetZIndex);
      pane.validate();
      fireMovingEventULC(zIndex, targetZIndex);
    }
  }

  private void moveUp(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    int targetZIndex = zIndex - columnNum;
    if (targetZIndex >= 0)
    {
      Component targetComponent = pane.getComponent(targetZIndex);
      pane.setComponentZOrder(component, zIndex - columnNum);
      pane.setComponentZOrder(targetComponent, zIndex);
      pane.validate();
      fireMovingEventULC(zIndex, targetZIndex);
    }
  }

  private void moveDown(JComponent component, FlowTablePane pane)
  {
    int zIndex = pane.getComponentZOrder(component);
    int columnNum = pane.getColumnNumber();
    int targetZIndex = zIndex + columnNum;
    if (targetZIndex < pane.getComponentCount())
    {
      // The target is captured before the first reorder because its index shifts. Example with 3
      // columns, moving index 2 down: the child goes to 5 and the target slides to 4. Moving the
      // target to 2 then returns the two in between to indices 3 and 4.
      Component targetComponent = pane.getComponent(targetZIndex);
      pane.setComponentZOrder(component, targetZIndex);
      pane.setComponentZOrder(targetComponent, zIndex);
      pane.validate();
      fireMovingEventULC(zIndex, targetZIndex);
    }
  }

  /**
   * Called after a move, so the four flags describe the child's new position and mark which
   * further moves are possible.
   */
  private void updateMovingBorder(JComponent component, FlowTablePane pane)
  {
    boolean hasLeft = hasLeftNeighbor(component, pane);
    boolean hasRight = hasRightNeighbor(component, pane);
    boolean hasUp = hasUpNeighbor(component, pane);
    boolean hasDown = hasDownNeighbor(component, pane);
    component.setBorder(new MovingBorder(new Color(120, 120, 120), 10, hasLeft, hasRight, hasUp, hasDown));
  }

  /**
   * An inner class, so its constructor can pass the enclosing UIVFlowTablePane to the base pane.
   */
  public class FlowTablePane extends UIFlowLayoutPane.BasicFlowLayoutPane
  {
    private static final long serialVersionUID = 5668121482799080292L;

    public FlowTablePane()
    {
      super(UIVFlowTablePane.this);
      // getColumnNumber and getRowNumber cast the layout to FlowTableLayout, so replacing the
      // layout later would make them throw ClassCastException.
      setLayout(new FlowTableLayout());
    }

    public int getColumnNumber()
    {
      return ((FlowTableLayout) getLayout()).getColumnNumber();
    }

    public int getRowNumber()
    {
      return ((FlowTableLayout) getLayout()).getRowNumber();
    }
  }

}
