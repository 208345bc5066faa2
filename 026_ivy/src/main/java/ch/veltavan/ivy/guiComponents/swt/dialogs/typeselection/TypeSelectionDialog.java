package ch.veltavan.ivy.guiComponents.swt.dialogs.typeselection;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.streamInOut.DefaultTypeAnalyser;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.util.IvyScriptUtil;
import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.core.search.JavaSearchTypeNameMatch;
import org.eclipse.jdt.internal.corext.util.Messages;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Open an extended type selection dialog. It provides a radio buttons if the
 * types should be filter to only ivy supported datatypes or only dataclasses or all
 * types.
 *
 * A validator shows which type is a valid selection.
 *
 * Call <code>open</code> to get your ivy supported type back.
 *
 */
@SuppressWarnings("restriction")
public class TypeSelectionDialog extends FilteredTypesSelectionDialog implements ISelectionDialog {

  public static final String SEARCH_ANY = "**";

  private static final Logger LOGGER = Logger.getPackageLogger(TypeSelectionDialog.class);

  private IvyTypeSelectionExtension fExtension;
  private IIvyProject fIvyProject;
  private IvyTypeSelectionExtension.TypeSelection fFilter;

  private String fResult = null;
  /**
   * One history per filter, shared by all dialogs, so recently picked types survive between dialog
   * openings.
   */
  private static Map<IvyTypeSelectionExtension.TypeSelection, TypeSelectionHistory> sHistories = new HashMap<IvyTypeSelectionExtension.TypeSelection, FilteredTypesSelectionDialog.TypeSelectionHistory>();

  public static Builder create(Shell shell, IIvyProject ivyProject) {
    return new Builder(shell, ivyProject);
  }

  /**
   * constructor - use {@link Builder} instead.
   */
  protected TypeSelectionDialog(Shell parent, IIvyProject ivyProject,
          IvyTypeSelectionExtension.TypeSelection filter, IvyTypeSelectionExtension extension,
          String initialSearchPattern) {
    // Single selection dialog searching the Java project behind the ivy project; the extension
    // supplies the radio row and the result filter.
    super(parent, false, PlatformUI.getWorkbench().getProgressService(),
            SearchEngine.createJavaSearchScope(new IJavaProject[]{ JavaCore.create(ivyProject.getProject()) }),
            IJavaSearchConstants.TYPE, extension);
    this.fIvyProject = ivyProject;
    this.fExtension = extension;

    String howto = "\nEnter part of type name to search, use * and ? as wildcards.";
    this.fFilter = (filter == null) ? IvyTypeSelectionExtension.TypeSelection.ALL_TYPES : filter;
    switch (fFilter) {
      case ALL_TYPES:
          setTitle("Type Selection");
          setMessage("Choose a type, use radio buttons at bottom to limit search scope." + howto);
          break;
      case DATACLASS_TYPES:
          setTitle("Data Class Selection");
          setMessage("Choose an ivy data class." + howto);
          break;
      case IVYSCRIPT_TYPES:
          setTitle("IvyScript Type Selection");
          setMessage("Choose an IvyScript type." + howto);
          break;
    }

    // At most one element is expected in single selection; an empty selection or an element that
    // is not an IType is reported as an error.
    setValidator((o) -> {
      Assert.isTrue(o.length <= 1);
      if (o.length == 0) {
        return new Status(IStatus.ERROR, JavaPlugin.getPluginId(), 0, "Error 2", null);
      }
      Object element = o[0];
      if (element instanceof IType) {
        IType type = (IType) element;
        return validateDestinationType(type, type.getElementName());
      }
      else {
        return new Status(IStatus.ERROR, JavaPlugin.getPluginId(), 0, "Error 1", null);
      }
    });
    setSelectionHistory(getSelectionHistory(ivyProject, filter));
    // Only "**" or a valid Java type name is used as the initial pattern; anything else is
    // ignored.
    if ((StringUtils.isNotEmpty(initialSearchPattern) && SEARCH_ANY.equals(initialSearchPattern)) ||
            JavaConventions.validateJavaTypeName(initialSearchPattern, "1.3", "1.3", "disabled").isOK()) {
      setInitialPattern(initialSearchPattern);
    }
  }

  /**
   * A cached history is reused after dropping entries the IvyScript class repository of this
   * project does not know. A new history is seeded with the IvyScript base types, so they show up
   * as recent entries.
   */
  private TypeSelectionHistory getSelectionHistory(IIvyProject ivyProject,
          IvyTypeSelectionExtension.TypeSelection filter) {
    TypeSelectionHistory history = sHistories.get(filter);

    if (history != null) {

      IIvyScriptClassRepository ivyScriptClassRepository = null;
      ivyScriptClassRepository = IProjectDataClassManager.of(ivyProject.project()).getIvyScriptEngine()
              .getClassRepository();
      for (Object historyItem : history.getHistoryItems()) {
        if (historyItem instanceof JavaSearchTypeNameMatch) {
          String fullyQualifiedName = ((JavaSearchTypeNameMatch) historyItem).getFullyQualifiedName();
          if (ivyScriptClassRepository.getIvyClassForName(fullyQualifiedName) == null) {
            history.remove(historyItem);
          }
        }
      }

      return history;
    }

    // initialize histories:
    history = new TypeSelectionHistory();
    IJavaProject javaProject = JavaCore.create(fIvyProject.getProject());
    if (javaProject != null) {
      List<String> ivyBaseTypes = IvyScriptUtil.getIvyBaseTypes(IProjectDataClassManager.of(ivyProject.project())
              .getIvyScriptEngine().getClassRepository(), false);
      try {
        for (String baseType : ivyBaseTypes) {
          IType type = javaProject.findType(baseType);
          if (type != null) {
            history.accessed(new JavaSearchTypeNameMatch(type, type.getFlags()));
          }
        }
      }
      catch (JavaModelException ex) {
        LOGGER.error("Could not register the ivy default classes in the selection history.", ex);
      }
    }
    sHistories.put(filter, history);
    return history;
  }

  /**
   * OK only for a type that still exists in the Java model.
   */
  private static IStatus validateDestinationType(IType type, String typeName) {
    if (type != null && type.exists()) {
      return new Status(IStatus.OK, JavaPlugin.getPluginId(), 0, "", null);
    }
    return new Status(IStatus.ERROR, JavaPlugin.getPluginId(), 0, Messages.format("Member not found {0}", typeName),
            null);
  }

  /**
   * Get the actual selection and ensure to build generic list signature.
   *
   * @return qualified name based on the selected type, might contain "<">
   */
  @Override
  public String getSelection() {
    // fResult is set only by okPressed; before that the current table selection is read directly.
    if (fResult == null) {
      return getSelectedTypeName();
    }
    return fResult;
  }

  /**
   * Requires a selected IType. Types in the IvyScript base list are returned by simple name, e.g.
   * "a.b.Name" becomes "Name"; other types keep their fully qualified name.
   */
  private String getSelectedTypeName() {
    IType type = (IType) getFirstResult();
    String typeName = type.getFullyQualifiedName('.');
    if (fExtension.isDefaultType(typeName)) {
      return type.getElementName();
    }
    return typeName;
  }

  @Override
  public void create() {
    // Searching right after the controls exist fills the list without any typing.
    super.create();
    triggerSearch();
  }

  /**
   * Special behavior: if List type should be selected, a second search shell appears
   * to enter the generic type restrictions.
   */
  @Override
  protected void okPressed() {
    // computeResult must run first so getSelection sees the chosen type; fResult then holds the
    // final value for later getSelection calls.
    computeResult();
    String type = getSelection();
    fResult = type;

    // For list types a second dialog asks for the element type, e.g. "List" and "String" give
    // "List<String>"; if that dialog is cancelled the plain list type is kept.
    if (DefaultTypeAnalyser.isListType(type)) {
      String genericType = getGenericTypeFromSubDialog();
      if (genericType != null) {
        fResult = type + "<" + genericType + ">";
      }
    }
    super.okPressed();
  }

  private String getGenericTypeFromSubDialog() {
    // The sub dialog gets a new extension with the current filter and change permission; picking a
    // list type there opens yet another sub dialog.
    IvyTypeSelectionExtension extension = new IvyTypeSelectionExtension(fIvyProject,
            fExtension.getTypeSelectionFilter(), fExtension.isChangeFilterTypeAllowed());

    TypeSelectionDialog childSelectionDialog = new TypeSelectionDialog(getShell(), fIvyProject, fFilter, extension, null);
    childSelectionDialog.setTitle("Generic List Type Selection");
    if (childSelectionDialog.open() == Window.OK) {
      return childSelectionDialog.getSelection();
    }
    return null;
  }



  /**
   * Dialog Builder.
   */
  public static class Builder {

    private final Shell bShell;
    private final IIvyProject bIvyProject;
    /**
     * Defaults: all types, with the radio row shown and the filter changeable.
     */
    private IvyTypeSelectionExtension.TypeSelection bFilter = IvyTypeSelectionExtension.TypeSelection.ALL_TYPES;
    private String bInitialSearchPattern;
    private boolean bAllowFilterChange = true;

    public Builder(Shell shell, IIvyProject ivyProject) {
      this.bShell = shell;
      this.bIvyProject = ivyProject;
    }

    /**
     * Sets a default type selection filter. The filter could be adapted using
     * radio buttons.
     *
     * @param filter
     * @return this
     */
    public Builder forTypeSelection(IvyTypeSelectionExtension.TypeSelection filter) {
      this.bFilter = filter;
      this.bAllowFilterChange = true;
      return this;
    }

    /**
     * Initialize type selection filter. Change of the filter is not possible for this
     * dialog call.
     *
     * @param filter
     * @return this
     */
    public Builder initTypeSelection(IvyTypeSelectionExtension.TypeSelection filter) {
      this.bFilter = filter;
      this.bAllowFilterChange = false;
      return this;
    }

    /**
     * Initial search, examples:
     * <ul>
     * <li><code>Boolean</code>: returns only static classes classes matching this name</li>
     * <li><code>**</code>: starts immediately filtered with *any* type in current scope</li>
     * <li><code>*.*.MyClass</code>: returns any package and the Class named MyClass</li>
     * <li><code>org.mycompany.MyRootClass.MyNestedClass</code>: returns all nested classes of a package or class</li>
     * <li><code>org.mycompany.MyRootClass$MyNestedClass</code>: (Java syntax) same as above</li>
     * </ul>
     *
     * @param searchPattern * or a valid search as above
     * @return this
     */
    public Builder initialSearch(String searchPattern) {
      this.bInitialSearchPattern = searchPattern;
      return this;
    }

    public TypeSelectionDialog createDialog() {
      IvyTypeSelectionExtension searchExtension = new IvyTypeSelectionExtension(bIvyProject, bFilter,
              bAllowFilterChange);
      return new TypeSelectionDialog(bShell, bIvyProject, bFilter, searchExtension, bInitialSearchPattern);
    }

    /**
     * @return the selected type name or null if nothing selected
     */
    public String open() {
      TypeSelectionDialog dlg = createDialog();
      return (dlg.open() == Window.OK) ? dlg.getSelection() : null;
    }
  }
}
