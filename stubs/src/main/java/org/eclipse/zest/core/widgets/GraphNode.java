// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.layouts.LayoutEntity;

/** A node of a {@link Graph}: a box with an image and (possibly several lines of) text, at a place in the graph. */
public class GraphNode implements LayoutEntity
{
  private final Graph graph;
  private final Object data;
  private String text;
  private Image image;
  private double x;
  private double y;
  private double width;
  private double height;
  private boolean highlighted;

  /** creates the node and adds it to the graph */
  public GraphNode(Graph graph, String text, Image image, Object data)
  {
    this.graph = graph;
    this.text = text == null ? "" : text;
    this.image = image;
    this.data = data;
    graph.add(this);
  }

  public Object getData()
  {
    return data;
  }

  public String getText()
  {
    return text;
  }

  public Image getImage()
  {
    return image;
  }

  /** changes text and image; the graph measures and paints the node again */
  public void setTextAndImage(String text, Image image)
  {
    this.text = text == null ? "" : text;
    this.image = image;
    graph.nodeChanged(this);
  }

  /** marks the node and its connections */
  public void highlight()
  {
    highlighted = true;
    graph.redraw();
  }

  public void unhighlight()
  {
    highlighted = false;
    graph.redraw();
  }

  public boolean isHighlighted()
  {
    return highlighted;
  }

  /** removes the node and its connections from the graph */
  public void dispose()
  {
    graph.remove(this);
  }

  @Override
  public double getWidthInLayout()
  {
    return width;
  }

  @Override
  public double getHeightInLayout()
  {
    return height;
  }

  @Override
  public void setLocationInLayout(double newX, double newY)
  {
    x = newX;
    y = newY;
  }

  double getX()
  {
    return x;
  }

  double getY()
  {
    return y;
  }

  void setSize(double newWidth, double newHeight)
  {
    width = newWidth;
    height = newHeight;
  }

  boolean contains(double px, double py)
  {
    return px >= x && px <= x + width && py >= y && py <= y + height;
  }
}
