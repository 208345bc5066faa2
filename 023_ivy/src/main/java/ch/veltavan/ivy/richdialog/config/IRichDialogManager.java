package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.eventmapping.IEventMappingActionFactory;
import ch.veltavan.ivy.richdialog.config.internal.RichDialogManager;
import ch.veltavan.ivy.search.restricted.indexed.IIndexedSearchableSystem;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * This interface represents a collection of rich dialogs within the scope that is currently available, 
 * i.e. the rich dialogs in all existing projects in the workspace.
 *
 */
@ImplementedBy(RichDialogManager.class)
public interface IRichDialogManager extends IResourceDataModelProvider<IProjectRichDialogManager, IProjectRichDialog>,
        IIndexedSearchableSystem<RichDialogSearchField> {

  /**
   * The id of the search system across all rich dialogs.
   */
  static final String SEARCH_SYSTEM_ID = "ch.veltavan.ivy.search.richdialog";

  /**
   * Creates a new external binary rich dialog
   * @param name The name of the dialog.
   * @param dialogClassLoader The class loader of this binary dialog
   * @return The new rich dialog as an {@link IExternalRichDialog}.
   */
  IExternalRichDialog createExternalBinaryRichDialog(String name, ClassLoader dialogClassLoader) throws ResourceDataModelException;
  
  /**
   * Finds a rich dialog with a specific name
   * @param dialogClassFqNameWithPackage The dialogs fully qualified name
   */
  IRichDialog findRichDialog(String dialogClassFqNameWithPackage) throws ResourceDataModelException;


  IEventMappingActionFactory getMappingActionFactory();


  /**
   * External dialogs are added in bulk and can only be removed all together by
   * removeAllExternalRichDialogs.
   */
  void addExternalRichDialogs(List<IRichDialog> descriptors);

  /**
   * Removes every external dialog added through addExternalRichDialogs.
   */
  void removeAllExternalRichDialogs();

}
