/*
 * Supplies a JFace tree viewer with the items of a search result model and keeps the viewer in
 * step with that model. The viewer's input must be a SearchResultModel: getElements attaches a
 * listener to it, and moves that listener when a different model arrives. The listener then
 * refreshes or adds nodes as the model reports new children, highlights and clears. The model's
 * root is never shown itself; its children are the top-level elements.
 */
package ch.veltavan.ivy.designer.search.ui.result.provider;

import ch.veltavan.ivy.designer.search.ui.shared.SearchResultItem;
import ch.veltavan.ivy.designer.search.ui.shared.SearchResultModel;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ResultTreeContentProvider implements ITreeContentProvider
{
  private SearchResultModel model;
  private final AbstractTreeViewer viewer;
  private final Listener listener;

  public ResultTreeContentProvider(AbstractTreeViewer viewer)
  {
    this.viewer = viewer;
    listener = new Listener();
  }
  
  @Override
  public Object[] getChildren(Object parentElement)
  {
    if (parentElement instanceof SearchResultItem)
    {
      return ((SearchResultItem)parentElement).getChildren().toArray();  
    }
    return null;
  }

  @Override
  public Object getParent(Object element)
  {
    if (element instanceof SearchResultItem)
    {
      return ((SearchResultItem)element).getParent();
    }
    return null;
  }

  @Override
  public boolean hasChildren(Object element)
  {
    if (element instanceof SearchResultItem)
    {
      return !((SearchResultItem)element).getChildren().isEmpty();
    }
    return false;
  }

  @Override
  public Object[] getElements(Object inputElement)
  {
    // Detach from the previous model only when a different input arrives, so a model already in
    // use does not lose its listener.
    if ((model != null) && (model != inputElement))
    {
      model.removeListener(listener);
    }
    // Attach on the first call or after a change of input; repeated calls with the same model
    // leave a single registration.
    if ((model == null) || (model != inputElement))
    {
      model = (SearchResultModel) inputElement;
      model.addListener(listener);
    }
    // Top-level elements are the root's children, so the root item itself never appears as a row.
    return getChildren(model.getRoot());
  }

  @Override
  public void dispose()
  {
    if (model != null)
    {
      model.removeListener(listener);
      model = null;
    }
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    //not used
  }
  
  private class Listener implements SearchResultModel.SearchResultModelListener
  {

    @Override
    public void childAdded(SearchResultItem newChild)
    {
      // A new top-level child changes the set that getElements returns, so the whole viewer is
      // refreshed; a deeper child is added under its parent node alone.
      if (newChild.getParent() == model.getRoot())
      {
        viewer.refresh();
      }
      else
      {
        viewer.add(newChild.getParent(), newChild);
      }
    }

    @Override
    public void highlighted(SearchResultItem item)
    {
      // Null properties make the viewer refetch the item's label and image completely.
      viewer.update(item, null);
    }

    @Override
    public void cleared()
    {
      viewer.refresh();
    }
  }

}
