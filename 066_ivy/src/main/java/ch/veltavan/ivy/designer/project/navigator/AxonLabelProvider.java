package ch.veltavan.ivy.designer.project.navigator;

import ch.veltavan.ivy.designer.project.navigator.dataclass.DataClassNode;
import ch.veltavan.ivy.designer.project.navigator.node.CmsConfigWebNode;
import ch.veltavan.ivy.designer.project.navigator.node.HtmlDialogNode;
import ch.veltavan.ivy.designer.project.navigator.process.ProcessNode;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.ui.navigator.IExtensionStateConstants;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;
import org.eclipse.ui.navigator.INavigatorContentExtension;

/**
 * Labels and icons of the Ivy project folders in the navigator. Each {@link NavNode} answers for
 * the elements it knows and returns null for the others; the first answer wins. A null result lets
 * the navigator fall back to the next label provider.
 */
@SuppressWarnings("restriction")
public class AxonLabelProvider extends LabelProvider implements ICommonLabelProvider, IStyledLabelProvider
{
  private static final String JAVA_CONTENT = "org.eclipse.jdt.java.ui.javaContent";

  /**
   * CmsConfigWebNode comes last: it gives a priority to every resource.
   */
  private final List<NavNode> nodes = List.of(
          new ProcessNode(),
          new HtmlDialogNode(),
          new DataClassNode(),
          new CmsConfigWebNode());

  @Override
  public void init(ICommonContentExtensionSite config)
  {
    Supplier<Boolean> isFlatLayout = () -> isFlatLayout(config);
    for (NavNode node : nodes)
    {
      if (node instanceof LayoutAware layoutAware)
      {
        layoutAware.setLayoutProvider(isFlatLayout);
      }
    }
  }

  /**
   * The package layout (flat or hierarchical) that the user chose for the java content of the
   * navigator; hierarchical when that content is not active.
   */
  private static boolean isFlatLayout(ICommonContentExtensionSite config)
  {
    INavigatorContentExtension javaContent = config.getService().getContentExtensionById(JAVA_CONTENT);
    if (javaContent == null)
    {
      return false;
    }
    return javaContent.getStateModel().getBooleanProperty(IExtensionStateConstants.Values.IS_LAYOUT_FLAT);
  }

  @Override
  public StyledString getStyledText(Object element)
  {
    return first(node -> node.getStyledText(element));
  }

  @Override
  public String getText(Object element)
  {
    StyledString text = getStyledText(element);
    return text == null ? null : text.getString();
  }

  @Override
  public Image getImage(Object element)
  {
    return first(node -> node.getImage(element));
  }

  private <T> T first(Function<NavNode, T> query)
  {
    return nodes.stream()
            .map(query)
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
  }

  @Override
  public String getDescription(Object element)
  {
    if (element instanceof IResource resource)
    {
      return resource.getFullPath().makeRelative().toString();
    }
    return null;
  }

  @Override
  public void restoreState(IMemento memento)
  {
    // no state to keep
  }

  @Override
  public void saveState(IMemento memento)
  {
    // no state to keep
  }

  /**
   * Supplies label, icon and sort priority of the navigator elements it knows; null for all others.
   */
  public interface NavNode
  {
    StyledString getStyledText(Object element);

    Image getImage(Object element);

    Integer getPriority(Object element);

    static StyledString style(String text)
    {
      return new StyledString(text);
    }
  }

  /**
   * A node that only knows workspace resources.
   */
  public abstract static class ResourceNode implements NavNode
  {
    @Override
    public StyledString getStyledText(Object element)
    {
      if (element instanceof IResource resource)
      {
        return getTextFor(resource);
      }
      return null;
    }

    @Override
    public Image getImage(Object element)
    {
      if (element instanceof IResource resource)
      {
        return getImageFor(resource);
      }
      return null;
    }

    @Override
    public Integer getPriority(Object element)
    {
      if (element instanceof IResource resource)
      {
        return getPriorityFor(resource);
      }
      return null;
    }

    protected abstract StyledString getTextFor(IResource resource);

    protected abstract Image getImageFor(IResource resource);

    protected abstract Integer getPriorityFor(IResource resource);
  }

  /**
   * A node whose labels depend on the package layout of the navigator.
   */
  public interface LayoutAware
  {
    void setLayoutProvider(Supplier<Boolean> isFlatLayout);
  }
}
