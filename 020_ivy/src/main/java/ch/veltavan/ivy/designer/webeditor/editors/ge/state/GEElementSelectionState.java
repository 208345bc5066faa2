package ch.veltavan.ivy.designer.webeditor.editors.ge.state;

import ch.veltavan.ivy.designer.webeditor.converter.mapping.XHTMLModelManager;
import ch.veltavan.ivy.designer.webeditor.editors.ge.GEController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * 
 * Internal state to store GE (Graphical Editor) selection (rather several i.e. selected objects are in GE).
 *
 */
final public class GEElementSelectionState
{

  /**
   * JSF source nodes mapped from the selected HTML nodes, not the HTML nodes themselves.
   */
  private List<Node> fSourceElements = new ArrayList<>();
  
  private GEElementSelectionState(Set<Node> sourceElements)
  {
    fSourceElements.addAll(sourceElements);
  }

  /**
   * 
   * @return a brand new instance of GEElementSelectionState based on the
   *         current selection in the view; or null if nothing is selected.
   */
  public static GEElementSelectionState createFrom(GEController geController)
  {
    // While the controller is loading, nothing is captured and callers get null, the same as for
    // an empty selection.
    if (geController.isLoading())
    {
      return null;
    }    
    List<Node> selectedElements = geController.getSelectedNodes();
    if (!selectedElements.isEmpty())
    {
      XHTMLModelManager modelManager = geController.getModelManager();
      // A set, so HTML nodes mapping to the same JSF node are kept once. Nodes with no JSF
      // counterpart are dropped, and if none map, the state holds an empty list instead of being
      // null.
      Set<Node> seNodes = new HashSet<>();
      for (Node geNode : selectedElements)
      {
        Node seNode = modelManager.getJSFNodeByHtmlNode(geNode);
        if (seNode != null)
        {
          seNodes.add(seNode);
        }
      }
      return new GEElementSelectionState(seNodes);
    }
    return null;
  }

  public void restore(GEController geController)
  {
    if (geController.isLoading())
    {
      return;
    }    
    geController.selectAndRevealElements(fSourceElements);
  }

}
