// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.widgets;

import org.eclipse.zest.layouts.LayoutRelationship;

/** A connection of a {@link Graph} from one node to another, with a label. */
public class GraphConnection implements LayoutRelationship
{
  private final Graph graph;
  private final GraphNode source;
  private final GraphNode destination;
  private final Object data;
  private String text;

  /** creates the connection and adds it to the graph */
  public GraphConnection(Graph graph, GraphNode source, GraphNode destination, String text, Object data)
  {
    this.graph = graph;
    this.source = source;
    this.destination = destination;
    this.text = text == null ? "" : text;
    this.data = data;
    graph.add(this);
  }

  public GraphNode getSource()
  {
    return source;
  }

  public GraphNode getDestination()
  {
    return destination;
  }

  public Object getData()
  {
    return data;
  }

  public String getText()
  {
    return text;
  }

  public void setText(String text)
  {
    this.text = text == null ? "" : text;
    graph.redraw();
  }

  public void dispose()
  {
    graph.remove(this);
  }

  @Override
  public GraphNode getSourceInLayout()
  {
    return source;
  }

  @Override
  public GraphNode getDestinationInLayout()
  {
    return destination;
  }
}
