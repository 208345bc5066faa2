// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

/**
 * A canvas that shows nodes and the connections between them, places the nodes with a layout
 * algorithm and can be zoomed and scrolled. A click selects a node (with Ctrl several) and sends
 * an {@link SWT#Selection} event to the listeners of the canvas; a double click on a node sends an
 * {@link SWT#DefaultSelection} event.
 */
public class Graph extends Canvas
{
  private static final int PADDING = 6;
  private static final int GAP = 30;
  private static final int ARROW = 8;
  /** node style bit: the node under the mouse is drawn enlarged */
  private static final int NODES_FISHEYE = 1 << 2;
  private static final float FISHEYE_SCALE = 1.5f;

  private final List<GraphNode> nodes = new ArrayList<>();
  private final List<GraphConnection> connections = new ArrayList<>();
  private final List<GraphNode> selection = new ArrayList<>();
  private LayoutAlgorithm layoutAlgorithm = new TreeLayoutAlgorithm(0);
  private boolean directed;
  private double zoom = 1;
  private int nodeStyle;
  private GraphNode fisheyed;

  public Graph(Composite parent, int style)
  {
    super(parent, style | SWT.H_SCROLL | SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
    setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    addListener(SWT.Paint, e -> paint(e.gc));
    addListener(SWT.Resize, e -> updateScrollBars());
    addListener(SWT.MouseDown, this::mouseDown);
    addListener(SWT.MouseDoubleClick, this::mouseDoubleClick);
    addListener(SWT.MouseMove, this::mouseMove);
    getHorizontalBar().addListener(SWT.Selection, e -> redraw());
    getVerticalBar().addListener(SWT.Selection, e -> redraw());
  }

  /** sets the algorithm that places the nodes; with applyLayout true the nodes are placed again at once */
  public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout)
  {
    layoutAlgorithm = algorithm;
    if (applyLayout)
    {
      applyLayout();
    }
  }

  /** places all nodes with the current layout algorithm */
  public void applyLayout()
  {
    measureNodes();
    Rectangle client = getClientArea();
    double maxWidth = 0;
    double maxHeight = 0;
    for (GraphNode node : nodes)
    {
      maxWidth = Math.max(maxWidth, node.getWidthInLayout());
      maxHeight = Math.max(maxHeight, node.getHeightInLayout());
    }
    double side = Math.ceil(Math.sqrt(nodes.size()));
    double width = Math.max(client.width / zoom - 2 * GAP, side * (maxWidth + GAP));
    double height = Math.max(client.height / zoom - 2 * GAP, side * (maxHeight + GAP));
    layoutAlgorithm.applyLayout(nodes.toArray(LayoutEntity[]::new), connections.toArray(LayoutRelationship[]::new),
            GAP, GAP, width, height);
    updateScrollBars();
    redraw();
  }

  /** whether connections are drawn with an arrow head at their destination */
  public void setDirected(boolean directed)
  {
    this.directed = directed;
    redraw();
  }

  /** sets the style bits of the nodes; the fisheye bit draws the node under the mouse enlarged */
  public void setNodeStyle(int nodeStyle)
  {
    this.nodeStyle = nodeStyle;
    redraw();
  }

  /** the scale the graph is drawn at, 1 for the natural size */
  public double getZoom()
  {
    return zoom;
  }

  public void setZoom(double zoom)
  {
    if (zoom <= 0)
    {
      throw new IllegalArgumentException("zoom must be positive: " + zoom);
    }
    this.zoom = zoom;
    updateScrollBars();
    redraw();
  }

  public List<GraphNode> getNodes()
  {
    return new ArrayList<>(nodes);
  }

  public List<GraphConnection> getConnections()
  {
    return new ArrayList<>(connections);
  }

  /** the selected nodes */
  public List<GraphNode> getSelection()
  {
    return new ArrayList<>(selection);
  }

  /** selects exactly the given nodes of this graph */
  public void setSelection(GraphNode[] newSelection)
  {
    selection.clear();
    for (GraphNode node : newSelection)
    {
      if (nodes.contains(node) && !selection.contains(node))
      {
        selection.add(node);
      }
    }
    redraw();
  }

  /** scrolls the graph so the node is in view */
  public void reveal(GraphNode node)
  {
    Rectangle client = getClientArea();
    ScrollBar hBar = getHorizontalBar();
    ScrollBar vBar = getVerticalBar();
    int left = (int) (node.getX() * zoom);
    int top = (int) (node.getY() * zoom);
    int right = (int) ((node.getX() + node.getWidthInLayout()) * zoom);
    int bottom = (int) ((node.getY() + node.getHeightInLayout()) * zoom);
    if (left < hBar.getSelection() || right > hBar.getSelection() + client.width)
    {
      hBar.setSelection(Math.max(0, left - GAP));
    }
    if (top < vBar.getSelection() || bottom > vBar.getSelection() + client.height)
    {
      vBar.setSelection(Math.max(0, top - GAP));
    }
    redraw();
  }

  /** removes all nodes and connections */
  public void clear()
  {
    connections.clear();
    nodes.clear();
    selection.clear();
    updateScrollBars();
    redraw();
  }

  void add(GraphNode node)
  {
    nodes.add(node);
    redraw();
  }

  void add(GraphConnection connection)
  {
    connections.add(connection);
    redraw();
  }

  void remove(GraphNode node)
  {
    connections.removeIf(c -> c.getSource() == node || c.getDestination() == node);
    nodes.remove(node);
    selection.remove(node);
    updateScrollBars();
    redraw();
  }

  void remove(GraphConnection connection)
  {
    connections.remove(connection);
    redraw();
  }

  void nodeChanged(GraphNode node)
  {
    measure(node);
    updateScrollBars();
    redraw();
  }

  private void measureNodes()
  {
    for (GraphNode node : nodes)
    {
      measure(node);
    }
  }

  private void measure(GraphNode node)
  {
    GC gc = new GC(this);
    try
    {
      Point text = gc.textExtent(node.getText(), SWT.DRAW_DELIMITER);
      int width = PADDING + text.x + PADDING;
      int height = text.y;
      if (node.getImage() != null)
      {
        Rectangle image = node.getImage().getBounds();
        width += image.width + PADDING;
        height = Math.max(height, image.height);
      }
      node.setSize(width, height + 2 * PADDING);
    }
    finally
    {
      gc.dispose();
    }
  }

  private void updateScrollBars()
  {
    double maxX = 0;
    double maxY = 0;
    for (GraphNode node : nodes)
    {
      maxX = Math.max(maxX, node.getX() + node.getWidthInLayout());
      maxY = Math.max(maxY, node.getY() + node.getHeightInLayout());
    }
    Rectangle client = getClientArea();
    setUp(getHorizontalBar(), (int) Math.ceil((maxX + GAP) * zoom), client.width);
    setUp(getVerticalBar(), (int) Math.ceil((maxY + GAP) * zoom), client.height);
  }

  private static void setUp(ScrollBar bar, int extent, int visible)
  {
    bar.setMaximum(Math.max(extent, 1));
    bar.setThumb(Math.max(1, Math.min(visible, extent)));
    bar.setPageIncrement(Math.max(1, visible));
    bar.setVisible(extent > visible);
    if (bar.getSelection() > Math.max(0, extent - visible))
    {
      bar.setSelection(Math.max(0, extent - visible));
    }
  }

  /** the topmost node at the point of the canvas, or null */
  private GraphNode nodeAt(int canvasX, int canvasY)
  {
    double x = (canvasX + getHorizontalBar().getSelection()) / zoom;
    double y = (canvasY + getVerticalBar().getSelection()) / zoom;
    for (int i = nodes.size() - 1; i >= 0; i--)
    {
      if (nodes.get(i).contains(x, y))
      {
        return nodes.get(i);
      }
    }
    return null;
  }

  private void mouseDoubleClick(Event event)
  {
    GraphNode hit = event.button == 1 ? nodeAt(event.x, event.y) : null;
    if (hit != null)
    {
      Event selectionEvent = new Event();
      selectionEvent.data = hit;
      notifyListeners(SWT.DefaultSelection, selectionEvent);
    }
  }

  private void mouseMove(Event event)
  {
    GraphNode hit = (nodeStyle & NODES_FISHEYE) != 0 ? nodeAt(event.x, event.y) : null;
    if (hit != fisheyed)
    {
      fisheyed = hit;
      redraw();
    }
  }

  private void mouseDown(Event event)
  {
    if (event.button != 1)
    {
      return;
    }
    GraphNode hit = nodeAt(event.x, event.y);
    boolean toggle = (event.stateMask & SWT.MOD1) != 0;
    if (!toggle)
    {
      selection.clear();
    }
    if (hit != null)
    {
      if (toggle && selection.contains(hit))
      {
        selection.remove(hit);
      }
      else if (!selection.contains(hit))
      {
        selection.add(hit);
      }
    }
    redraw();
    // The clicked node, or null for a click on empty canvas, travels in the event's data field,
    // unlike Zest's Graph, which puts the selected item in the event's item field.
    Event selectionEvent = new Event();
    selectionEvent.data = hit;
    notifyListeners(SWT.Selection, selectionEvent);
  }

  private void paint(GC gc)
  {
    Transform transform = new Transform(getDisplay());
    try
    {
      transform.translate(-getHorizontalBar().getSelection(), -getVerticalBar().getSelection());
      transform.scale((float) zoom, (float) zoom);
      gc.setTransform(transform);
      gc.setAntialias(SWT.ON);
      gc.setTextAntialias(SWT.ON);
      for (GraphConnection connection : connections)
      {
        paint(gc, connection);
      }
      for (GraphNode node : nodes)
      {
        paint(gc, node);
      }
      if (fisheyed != null && nodes.contains(fisheyed))
      {
        float cx = (float) (fisheyed.getX() + fisheyed.getWidthInLayout() / 2);
        float cy = (float) (fisheyed.getY() + fisheyed.getHeightInLayout() / 2);
        transform.translate(cx, cy);
        transform.scale(FISHEYE_SCALE, FISHEYE_SCALE);
        transform.translate(-cx, -cy);
        gc.setTransform(transform);
        paint(gc, fisheyed);
      }
    }
    finally
    {
      gc.setTransform(null);
      transform.dispose();
    }
  }

  private void paint(GC gc, GraphConnection connection)
  {
    GraphNode source = connection.getSource();
    GraphNode destination = connection.getDestination();
    boolean highlighted = source.isHighlighted() || destination.isHighlighted();
    gc.setForeground(getDisplay().getSystemColor(highlighted ? SWT.COLOR_DARK_BLUE : SWT.COLOR_DARK_GRAY));
    gc.setLineWidth(highlighted ? 2 : 1);
    double sx = source.getX() + source.getWidthInLayout() / 2;
    double sy = source.getY() + source.getHeightInLayout() / 2;
    double dx = destination.getX() + destination.getWidthInLayout() / 2;
    double dy = destination.getY() + destination.getHeightInLayout() / 2;
    double[] start = border(source, dx, dy);
    double[] end = border(destination, sx, sy);
    gc.drawLine((int) start[0], (int) start[1], (int) end[0], (int) end[1]);
    if (directed)
    {
      double angle = Math.atan2(end[1] - start[1], end[0] - start[0]);
      int[] arrow = {
          (int) end[0], (int) end[1],
          (int) (end[0] - ARROW * Math.cos(angle - Math.PI / 7)), (int) (end[1] - ARROW * Math.sin(angle - Math.PI / 7)),
          (int) (end[0] - ARROW * Math.cos(angle + Math.PI / 7)), (int) (end[1] - ARROW * Math.sin(angle + Math.PI / 7))};
      gc.setBackground(gc.getForeground());
      gc.fillPolygon(arrow);
    }
    if (!connection.getText().isEmpty())
    {
      Point extent = gc.textExtent(connection.getText(), SWT.DRAW_DELIMITER);
      int x = (int) ((start[0] + end[0]) / 2 - extent.x / 2.0);
      int y = (int) ((start[1] + end[1]) / 2 - extent.y / 2.0);
      gc.drawText(connection.getText(), x, y, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
    }
    gc.setLineWidth(1);
  }

  /** where the line from the node's centre towards the point leaves the node's box */
  private static double[] border(GraphNode node, double towardsX, double towardsY)
  {
    double cx = node.getX() + node.getWidthInLayout() / 2;
    double cy = node.getY() + node.getHeightInLayout() / 2;
    double vx = towardsX - cx;
    double vy = towardsY - cy;
    if (vx == 0 && vy == 0)
    {
      return new double[] {cx, cy};
    }
    double scaleX = vx == 0 ? Double.MAX_VALUE : (node.getWidthInLayout() / 2) / Math.abs(vx);
    double scaleY = vy == 0 ? Double.MAX_VALUE : (node.getHeightInLayout() / 2) / Math.abs(vy);
    double scale = Math.min(scaleX, scaleY);
    return new double[] {cx + vx * scale, cy + vy * scale};
  }

  private void paint(GC gc, GraphNode node)
  {
    int x = (int) node.getX();
    int y = (int) node.getY();
    int width = (int) node.getWidthInLayout();
    int height = (int) node.getHeightInLayout();
    boolean selected = selection.contains(node);
    gc.setBackground(getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_INFO_BACKGROUND));
    gc.fillRoundRectangle(x, y, width, height, PADDING, PADDING);
    gc.setForeground(getDisplay().getSystemColor(node.isHighlighted() ? SWT.COLOR_DARK_BLUE : SWT.COLOR_GRAY));
    gc.setLineWidth(node.isHighlighted() ? 2 : 1);
    gc.drawRoundRectangle(x, y, width, height, PADDING, PADDING);
    gc.setLineWidth(1);
    int textX = x + PADDING;
    if (node.getImage() != null)
    {
      Rectangle image = node.getImage().getBounds();
      gc.drawImage(node.getImage(), textX, y + (height - image.height) / 2);
      textX += image.width + PADDING;
    }
    gc.setForeground(getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_BLACK));
    Point text = gc.textExtent(node.getText(), SWT.DRAW_DELIMITER);
    gc.drawText(node.getText(), textX, y + (height - text.y) / 2, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
  }
}
