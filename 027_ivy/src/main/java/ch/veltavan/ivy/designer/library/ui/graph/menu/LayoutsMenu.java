/*
 * Offers a toolbar menu of radio actions, each switching the Zest graph to one of three layout
 * algorithms. The constructor builds and caches the actions, then applies and checks the
 * horizontal tree layout, so the graph starts in that layout. Choosing another action later
 * re-applies layout on the same graph.
 */
package ch.veltavan.ivy.designer.library.ui.graph.menu;

import ch.veltavan.ivy.designer.configuration.DesignerConfigurationPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.HorizontalTreeLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.SpringLayoutAlgorithm;
import org.eclipse.zest.layouts.algorithms.TreeLayoutAlgorithm;

/**
 * Layout options for the graph visualization
 */
public class LayoutsMenu extends MenuCreatorAdapter
{
  /**
   * Static so that setDefaultLayout can find it by identity among the per-instance algorithm list.
   */
  private static final HorizontalTreeLayoutAlgorithm HORIZONTAL_TREE_LAYOUT_ALGORITHM =
      new HorizontalTreeLayoutAlgorithm(1);

  private final Graph graph;
  private final List<LayoutAlgorithm> LAYOUT_ALGORITHMS = Arrays.asList(
      new TreeLayoutAlgorithm(1),
      HORIZONTAL_TREE_LAYOUT_ALGORITHM,
      new SpringLayoutAlgorithm(1));
  private List<LayoutAction> actions;

  public LayoutsMenu(Graph graph)
  {
    this.graph = graph;
    setToolTipText("Re-arrange layout");
    setImageDescriptor(DesignerConfigurationPlugin.Icons.LAYOUT);
    // Instance field initializers have already run at this point, so LAYOUT_ALGORITHMS is ready
    // when the actions are built.
    setDefaultLayout();
  }

  private void setDefaultLayout()
  {
    for (LayoutAction action : createMenuActions())
    {
      if (action.algorithm == HORIZONTAL_TREE_LAYOUT_ALGORITHM)
      {
        action.run();
        action.setChecked(true);
        break;
      }
    }
  }

  @Override
  protected List<LayoutAction> createMenuActions()
  {
    // Built once and cached, so the radio action checked at construction is the same object the
    // menu shows later.
    if (actions == null)
    {
      actions = new ArrayList<>();
      for (LayoutAlgorithm algorithm : LAYOUT_ALGORITHMS)
      {
        actions.add(new LayoutAction(algorithm));
      }
    }
    return actions;
  }

  private class LayoutAction extends Action
  {
    private final LayoutAlgorithm algorithm;

    private LayoutAction(LayoutAlgorithm algorithm)
    {
      super(toUiName(algorithm), AS_RADIO_BUTTON);
      this.algorithm = algorithm;
    }

    @Override
    public void run()
    {
      graph.setLayoutAlgorithm(algorithm, true);
    }
  }

  private static String toUiName(LayoutAlgorithm algorithm)
  {
    String algorithmCamelCase = algorithm.getClass().getSimpleName();
    // For example, HorizontalTreeLayoutAlgorithm splits into Horizontal, Tree, Layout and
    // Algorithm, which are joined into "Horizontal Tree Layout Algorithm".
    List<String> nameParts = Arrays.asList(StringUtils.splitByCharacterTypeCamelCase(algorithmCamelCase));
    return StringUtils.join(nameParts, " ");
  }
}
