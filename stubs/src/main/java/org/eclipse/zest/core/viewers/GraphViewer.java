// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

/**
 * Shows the elements of a {@link IGraphEntityRelationshipContentProvider} as the nodes of a
 * {@link Graph}, with a connection for each relationship between two of them; the label provider
 * gives the texts and images. Elements are told apart by {@link Object#equals(Object)}.
 */
public class GraphViewer extends AbstractZoomableViewer
{
  /** connection style bit: connections point from source to destination (an arrow head) */
  private static final int CONNECTIONS_DIRECTED = 1 << 1;

  private final Graph graph;
  private final Map<Object, GraphNode> nodes = new LinkedHashMap<>();

  public GraphViewer(Composite parent, int style)
  {
    graph = new Graph(parent, style);
    hookControl(graph);
  }

  @Override
  public Control getControl()
  {
    return graph;
  }

  public Graph getGraphControl()
  {
    return graph;
  }

  /** sets the style bits of the connections; the directed bit draws arrow heads */
  public void setConnectionStyle(int connectionStyle)
  {
    graph.setDirected((connectionStyle & CONNECTIONS_DIRECTED) != 0);
  }

  /** sets the style bits of the nodes; the fisheye bit draws the node under the mouse enlarged */
  public void setNodeStyle(int nodeStyle)
  {
    graph.setNodeStyle(nodeStyle);
  }

  @Override
  public double getZoom()
  {
    return graph.getZoom();
  }

  @Override
  public void setZoom(double zoom)
  {
    graph.setZoom(zoom);
  }

  /** marks the element's node and its connections and scrolls it into view */
  @Override
  public void reveal(Object element)
  {
    GraphNode node = nodes.get(element);
    if (node != null)
    {
      node.highlight();
      graph.reveal(node);
    }
  }

  /** takes back the mark of {@link #reveal(Object)} */
  public void unReveal(Object element)
  {
    GraphNode node = nodes.get(element);
    if (node != null)
    {
      node.unhighlight();
    }
  }

  /** removes the element's node and its connections */
  public void removeNode(Object element)
  {
    GraphNode node = nodes.remove(element);
    if (node != null)
    {
      node.dispose();
    }
  }

  @Override
  protected void assertContentProviderType(IContentProvider provider)
  {
    if (!(provider instanceof IGraphEntityRelationshipContentProvider))
    {
      throw new IllegalArgumentException("content provider must be an IGraphEntityRelationshipContentProvider: " + provider);
    }
  }

  @Override
  protected void inputChanged(Object input, Object oldInput)
  {
    rebuild();
  }

  @Override
  protected void internalRefresh(Object element)
  {
    if (element == null || element.equals(getInput()))
    {
      rebuild();
      return;
    }
    updateNode(element);
  }

  @Override
  protected Widget doFindInputItem(Object element)
  {
    return element != null && element.equals(getInput()) ? graph : null;
  }

  @Override
  protected Widget doFindItem(Object element)
  {
    return null;
  }

  @Override
  protected void doUpdateItem(Widget item, Object element, boolean fullMap)
  {
    updateNode(element);
  }

  @Override
  protected List<Object> getSelectionFromWidget()
  {
    List<Object> selection = new ArrayList<>();
    for (GraphNode node : graph.getSelection())
    {
      selection.add(node.getData());
    }
    return selection;
  }

  @Override
  protected void setSelectionToWidget(@SuppressWarnings("rawtypes") List elements, boolean reveal)
  {
    List<GraphNode> selected = new ArrayList<>();
    if (elements != null)
    {
      for (Object element : elements)
      {
        GraphNode node = nodes.get(element);
        if (node != null)
        {
          selected.add(node);
        }
      }
    }
    graph.setSelection(selected.toArray(GraphNode[]::new));
    if (reveal && !selected.isEmpty())
    {
      graph.reveal(selected.get(0));
    }
  }

  private void rebuild()
  {
    graph.clear();
    nodes.clear();
    if (getContentProvider() == null || getInput() == null)
    {
      return;
    }
    for (Object element : getSortedChildren(getInput()))
    {
      if (!nodes.containsKey(element))
      {
        nodes.put(element, new GraphNode(graph, text(element), image(element), element));
      }
    }
    IGraphEntityRelationshipContentProvider provider = (IGraphEntityRelationshipContentProvider) getContentProvider();
    for (Map.Entry<Object, GraphNode> source : nodes.entrySet())
    {
      for (Map.Entry<Object, GraphNode> destination : nodes.entrySet())
      {
        if (source == destination)
        {
          continue;
        }
        Object[] relationships = provider.getRelationships(source.getKey(), destination.getKey());
        if (relationships == null)
        {
          continue;
        }
        for (Object relationship : relationships)
        {
          new GraphConnection(graph, source.getValue(), destination.getValue(), text(relationship), relationship);
        }
      }
    }
    graph.applyLayout();
  }

  private void updateNode(Object element)
  {
    GraphNode node = nodes.get(element);
    if (node != null)
    {
      node.setTextAndImage(text(element), image(element));
    }
  }

  private String text(Object element)
  {
    IBaseLabelProvider labelProvider = getLabelProvider();
    return labelProvider instanceof ILabelProvider provider ? provider.getText(element) : String.valueOf(element);
  }

  private Image image(Object element)
  {
    IBaseLabelProvider labelProvider = getLabelProvider();
    return labelProvider instanceof ILabelProvider provider ? provider.getImage(element) : null;
  }
}
