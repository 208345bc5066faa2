/*
 * Feeds the graph's relation provider a list of one node, then an empty list, and expects it to
 * report no elements afterwards.
 */
package ch.veltavan.ivy.designer.library.ui.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.zest.core.viewers.IGraphEntityRelationshipContentProvider;
import org.junit.jupiter.api.Test;

/**
 * The graph content provider drops the old nodes when the new input is an empty node list.
 */
class ProjectGraphViewTest
{
  @Test
  void emptyInputClearsNodes() throws Exception
  {
    // The nested class is loaded by its binary name, and its no-argument constructor is made
    // accessible through reflection.
    var ctor = Class.forName(ProjectGraphView.class.getName() + "$LibraryRelationProvider").getDeclaredConstructor();
    ctor.setAccessible(true);
    var provider = (IGraphEntityRelationshipContentProvider) ctor.newInstance();
    List<ProjectNode> old = List.of(new ProjectNode((IResource) null));
    provider.inputChanged(null, null, old);
    provider.inputChanged(null, old, List.of());
    assertEquals(0, provider.getElements(List.of()).length);
  }
}
