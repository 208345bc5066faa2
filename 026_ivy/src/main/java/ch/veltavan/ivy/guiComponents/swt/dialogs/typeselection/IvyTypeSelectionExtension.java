/*
 * Supplies the filter radio buttons and type filter for a JDT type selection dialog over an Ivy
 * project. The constructor fills a static list of IvyScript base type names if it is still empty
 * and builds one filter that holds the project's data class names. That filter accepts only public
 * types that are not user dialog data classes and that match the current category. When a radio
 * button changes, the new category goes into the filter and the dialog search is run again. If no
 * category was passed in, the choice is also kept in a static field and used by the next instance.
 */
package ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection;

import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.util.IvyScriptUtil;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.ui.dialogs.ITypeInfoFilterExtension;
import org.eclipse.jdt.ui.dialogs.ITypeInfoRequestor;
import org.eclipse.jdt.ui.dialogs.TypeSelectionExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Extension istance sub component to be used in
 * <code>org.eclipse.jdt.ui.dialogs.TypeSelectionDialog</code>
 *
 */
@SuppressWarnings("restriction")
public class IvyTypeSelectionExtension extends TypeSelectionExtension {
  private static final Logger LOGGER = Logger.getPackageLogger(IvyTypeSelectionExtension.class);

  private final IIvyProject fIvyProject;
  private Button fDefaultRadio;
  private Button fAllRadio;
  private Button fDataclassRadio;
  /**
   * Shared by every instance and filled only while empty, so the first project that creates an
   * instance decides its contents for all later ones.
   */
  private static List<String> sKnownDefaultClasses = new ArrayList<String>();
  private TypeSelection fCurrentFilter = TypeSelection.ALL_TYPES;
  private final boolean fChangeFilterTypeAllowed;
  /**
   * Written only by instances built with a null filter, so an explicit filter never changes what a
   * later null-filter instance starts with.
   */
  private static TypeSelection sLastSelectedFilter = TypeSelection.ALL_TYPES;
  private boolean fRememberSelectedFilter = false;
  /**
   * The same object is always returned by getFilterExtension, so category changes made through
   * setTypeSelectionFilter apply to the dialog's next search.
   */
  private final NonPublicAndUserDialogFilter filterExtension;

  public IvyTypeSelectionExtension(IIvyProject ivyProject, TypeSelection filter,
          boolean changeFilterTypeAllowed) {
    this.fIvyProject = ivyProject;
    // A null filter means "use and remember the last choice"; an explicit filter is used only for
    // this instance.
    this.fRememberSelectedFilter = filter == null;
    this.fCurrentFilter = (filter != null) ? filter : sLastSelectedFilter;
    this.fChangeFilterTypeAllowed = changeFilterTypeAllowed;
    initIvyScriptTypes();
    // Data class names are read once here, so data classes created after construction are not
    // matched by DATACLASS_TYPES in this instance.
    this.filterExtension = new NonPublicAndUserDialogFilter(getDataclassTypes(), this.fCurrentFilter);
  }

  private List<String> getDataclassTypes() {
    IProjectDataClassManager dcMgr = null;
    try {
      // If the manager cannot be built, the list is empty, and DATACLASS_TYPES then accepts no
      // type at all.
      dcMgr = IProjectDataClassManager.of(fIvyProject.project());
    }
    catch (ResourceDataModelException ex) {
      LOGGER.error("Could not initialize known user data classes", ex);
      return Collections.emptyList();
    }

    List<String> kownUserClasses = new ArrayList<String>();

    // The search covers the current project and every required project; user dialog data classes
    // are left out, as the filter rejects them anyway.
    for (IDataClass dataClass : dcMgr.getDataModels(ProjectRelationSearchScope.CURRENT_AND_ALL_REQUIRED_PROJECTS).getModels()) {
      if (!UserDialogUtil.isUserDialogDataClass(dataClass)) {
        String name = dataClass.getName();
        kownUserClasses.add(name);
      }
    }
    return kownUserClasses;
  }

  private void initIvyScriptTypes() {
    if (sKnownDefaultClasses.isEmpty()) {
      sKnownDefaultClasses.addAll(
              IvyScriptUtil.getIvyBaseTypes(
                      IProjectDataClassManager.of(fIvyProject.project())
                              .getIvyScriptEngine().getClassRepository(), false));
    }
  }
  @Override
  public Control createContentArea(Composite parent) {
    // Returning null shows no radio buttons, so the category fixed by the constructor holds for
    // the whole dialog.
    if (!fChangeFilterTypeAllowed) {
      return null;
    }

    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 4;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    composite.setLayout(layout);

    SelectionListener listener = new SelectionListener() {

      @Override
      public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {

        // Radio buttons report selection changes on both the button being cleared and the one
        // being set, so the listener checks the button states instead of the event source.
        if (fAllRadio.getSelection()) {
          setTypeSelectionFilter(TypeSelection.ALL_TYPES);
        }
        else if (fDefaultRadio.getSelection()) {
          setTypeSelectionFilter(TypeSelection.IVYSCRIPT_TYPES);
        }
        else if (fDataclassRadio.getSelection()) {
            setTypeSelectionFilter(TypeSelection.DATACLASS_TYPES);
        }

        // Runs after the category is set, so the stored value is the one just chosen.
        if (fRememberSelectedFilter) {
          sLastSelectedFilter = fCurrentFilter;
        }
        // Without a new search, the result list would keep showing matches from the old category.
        getTypeSelectionComponent().triggerSearch();
      }

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
        // don't care on standard selection
      }
    };

    this.fAllRadio = new Button(composite, SWT.RADIO);
    fAllRadio.setText("&All types");
    fAllRadio.addSelectionListener(listener);

    this.fDefaultRadio = new Button(composite, SWT.RADIO);
    fDefaultRadio.setText("Only &IvyScript types");
    fDefaultRadio.addSelectionListener(listener);

    fDataclassRadio = new Button(composite, SWT.RADIO);
    fDataclassRadio.setText("Only &Data Classes");
    fDataclassRadio.addSelectionListener(listener);

    // Marks the button for the starting category; the listener is not called by setSelection, so
    // no extra search runs here.
    switch(fCurrentFilter) {
      case ALL_TYPES:
        this.fAllRadio.setSelection(true);
        break;
      case DATACLASS_TYPES:
        this.fDataclassRadio.setSelection(true);
        break;
      case IVYSCRIPT_TYPES:
        this.fDefaultRadio.setSelection(true);
        break;
    }
    return composite;
  }

  @Override
  public ITypeInfoFilterExtension getFilterExtension() {
    return filterExtension;
  }

  public boolean isDefaultType(final String typeName) {
    // Exact match against fully qualified names such as those built by getFullQualifiedName.
    return sKnownDefaultClasses.contains(typeName);
  }

  private void setTypeSelectionFilter(TypeSelection filter) {
    this.fCurrentFilter = filter;
    filterExtension.setTypeSelectionFilter(filter);
  }

  /**
   * Get the current type selection filter.
   */
  public TypeSelection getTypeSelectionFilter() {
    return this.fCurrentFilter;
  }

  public boolean isChangeFilterTypeAllowed() {
    return fChangeFilterTypeAllowed;
  }
  /**
   * Predefined filter categories.
   *
   */
  public enum TypeSelection {
    /** no filtering */
    ALL_TYPES,
    /** filter only ivy dataclasses */
    DATACLASS_TYPES,
    /** filter only ivy defaults */
    IVYSCRIPT_TYPES
  }

  /**
   * Package protected filter extension class
   *
   * Denies non-public types from filtered search list
   */
  static class NonPublicAndUserDialogFilter implements ITypeInfoFilterExtension {

    private final List<String> knownUserClasses;
    /**
     * Not final because the outer instance changes it through setTypeSelectionFilter while the
     * dialog is open.
     */
    private TypeSelection filter;

    NonPublicAndUserDialogFilter(List<String> knownUserClasses, TypeSelection filter) {
      this.knownUserClasses = knownUserClasses;
      this.filter = filter;
    }

    /**
     * Set the filter for the selection.
     *
     * @param filter
     */
    void setTypeSelectionFilter(TypeSelection filter) {
      this.filter = filter;
    }

    @Override
    public boolean select(ITypeInfoRequestor typeInfoRequestor) {
      String fqn = getFullQualifiedName(typeInfoRequestor);
      // A type passes only if it is public, is not a user dialog data class, and either the
      // category is ALL_TYPES or its name is in the list that belongs to the category.
      int modifiers = typeInfoRequestor.getModifiers();

      //only consider public modifier
      //filter non public classes/dialogs/enums
      if ( Flags.isPublic(modifiers) &&
              //exclude *all* user dialog classes
              !UserDialogUtil.isUserDialogDataClass(fqn)
              && (filter == TypeSelection.ALL_TYPES
                || (filter == TypeSelection.DATACLASS_TYPES && knownUserClasses.contains(fqn))
                || (filter == TypeSelection.IVYSCRIPT_TYPES && sKnownDefaultClasses.contains(fqn)))) {
        return true;
      }

      return false;
    }

    /**
     * Nested types are joined with "." rather than "$": package "a.b", enclosing "Outer", type
     * "Inner" give "a.b.Outer.Inner", and with no enclosing name the result is "a.b.Inner".
     */
    private String getFullQualifiedName(ITypeInfoRequestor typeInfoRequestor) {
      StringBuilder fqnBuilder = new StringBuilder(typeInfoRequestor.getPackageName());
      if (StringUtils.isNotEmpty(typeInfoRequestor.getEnclosingName())) {
        fqnBuilder.append(".").append(typeInfoRequestor.getEnclosingName());
      }
      fqnBuilder.append(".").append(typeInfoRequestor.getTypeName());
      return fqnBuilder.toString();
    }
  }
}
