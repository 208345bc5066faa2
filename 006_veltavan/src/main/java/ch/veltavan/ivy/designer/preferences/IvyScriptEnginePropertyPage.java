/*
 * Backs a project property page where users list classes and packages to auto-import into
 * IvyScript. createContents loads the stored imports into the text area and validates them right
 * away. performOk parses and filters the text, writes the result, rewrites the text area in
 * normalized form, and schedules a fresh validation one second later. Validation tries each class
 * import against a script import manager from the project's IvyScript engine, then shows either an
 * OK status or an error status with the messages as a tooltip.
 */
package ch.veltavan.ivy.designer.preferences;

import ch.veltavan.icons.Size;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.util.DesignerHelp;
import ch.veltavan.ivy.persistence.filesystem.ProjectMapper;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.impl.IvyScriptConfigAccess;
import ch.veltavan.ivy.scripting.imprt.ImportIterator;
import ch.veltavan.ivy.scripting.imprt.ImportManager;
import ch.veltavan.ivy.scripting.imprt.ImportManagerException;
import ch.veltavan.swt.icons.IconFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.PropertyPage;

public class IvyScriptEnginePropertyPage extends PropertyPage
{
  /**
   * Public id of this property page.
   */
  public static final String PAGE_ID = "ch.veltavan.ivy.designer.preferences.IvyScriptEnginePropertyPage";
  /**
   * Separator for joining imports for the text area and error messages for the tooltip.
   */
  private static final char NEWLINE = '\n';
  /**
   * Marks a whole-package import such as "java.util.*".
   */
  private static final String PACKAGE_IMPORT_SUFFIX = ".*";
  private IvyScriptEngineComposite composite;

  @Override
  protected Control createContents(Composite parent)
  {
    composite = new IvyScriptEngineComposite(parent, SWT.NONE);
    setImports(loadUserAutoImports(project()));
    markErrors();

    parent.addHelpListener(e -> DesignerHelp.prefIvyScriptEngine());

    return composite;
  }

  /**
   * Runs both at page creation and from a display timer after saving, when the page may already be
   * closed; the disposed check skips the work in that case.
   */
  private void markErrors()
  {
    if (!composite.isDisposed())
    {
      var engine = IProjectDataClassManager.of(project()).getIvyScriptEngine();
      ImportManager base = engine.getImportManager();
      // A fresh script-level import manager is derived from the engine's base manager, so test
      // imports are added to it rather than to the base manager itself.
      var im = base.createForScript();

      List<String> errors = new ArrayList<>();
      // Only the class imports that ImportIterator picks from the parsed set are checked, and each
      // failure adds its exception message without stopping the loop.
      for (String classImport : ImportIterator.forClassImports(getImports()))
      {
        try
        {
          im.addClass(classImport);
        }
        catch (ImportManagerException error)
        {
          errors.add(error.getMessage());
        }
      }

      CLabel statusLabel = composite.getStatusLabel();
      if (errors.size() > 0)
      {
        String toolTip = StringUtils.join(errors.toArray(), NEWLINE);
        statusLabel.setImage((Image) IconFactory.get().getError(Size.SIZE_16));
        statusLabel.setText("There are invalid imports (point here to see what's wrong).");
        statusLabel.setToolTipText(toolTip);
      }
      else
      {
        statusLabel.setImage((Image) IconFactory.get().getOk(Size.SIZE_16));
        statusLabel.setText("All imports are valid.");
        // The tooltip is cleared so that no error text remains from an earlier check.
        statusLabel.setToolTipText(null);
      }
    }
  }

  private void setImports(TreeSet<String> imports)
  {
    // The TreeSet iterates in sorted order, so the text area shows one import per line in
    // alphabetical order.
    String text = StringUtils.join(imports.iterator(), NEWLINE);
    composite.getImportTextArea().setText(text);
  }

  private TreeSet<String> getImports()
  {
    String text = composite.getImportTextArea().getText();
    TreeSet<String> imports = new TreeSet<String>();
    // Tokens are split on any whitespace, so spaces work as well as newlines; a token that is
    // neither a strict class name nor a valid package followed by ".*" is dropped without notice.
    for (String className : text.split("\\s+"))
    {
      if (CommonFormats.JAVA_CLASSNAME_STRICT.test(className))
      {
        imports.add(className);
      }
      else if (className.endsWith(PACKAGE_IMPORT_SUFFIX))
      {
        // For "java.util.*" the suffix is cut off, leaving "java.util", which must pass the
        // package check for the whole token to be kept.
        var packageName = className.substring(0, className.length() - PACKAGE_IMPORT_SUFFIX.length());
        if (CommonFormats.JAVA_PACKAGE.test(packageName))
        {
          imports.add(className);
        }
      }
    }
    // Being a TreeSet, the result is sorted and has no duplicates.
    return imports;
  }

  @Override
  public boolean performOk()
  {
    TreeSet<String> imports = getImports();
    boolean result = storeUserAutoImports(project(), imports);
    // Writing the parsed set back shows the user what was stored, sorted with duplicates and
    // rejected tokens removed.
    setImports(imports);
    
    var currentDisplay = Display.getCurrent();
    // Validation is delayed by 1000 ms so it runs after the saved configuration has been picked
    // up.
    currentDisplay.timerExec(1000, this::markErrors); // update markers after config was saved (asynchron)
    return result;
  }

  private static boolean storeUserAutoImports(Project project, TreeSet<String> imports)
  {
    return new IvyScriptConfigAccess(project).write(imports);
  }

  public static TreeSet<String> loadUserAutoImports(Project project)
  {
    TreeSet<String> imports = new TreeSet<>();
    // readImports fills the given set, so the result comes back sorted.
    new IvyScriptConfigAccess(project).readImports(imports);
    return imports;
  }

  /**
   * Resolves the element to its Project, either through an IIvyProject or by mapping a resource's
   * owning project through ProjectMapper; any other element yields null.
   */
  private Project project()
  {
    IAdaptable element = getElement();
    if (element instanceof IIvyProject)
    {
      return ((IIvyProject) element).project();
    }
    if (element instanceof IResource)
    {
      IResource resource = (IResource) element;
      return ProjectMapper.from(resource.getProject());
    }
    return null;
  }
}
