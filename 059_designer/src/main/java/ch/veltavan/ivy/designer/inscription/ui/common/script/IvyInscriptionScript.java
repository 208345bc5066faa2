/*
 * Static factory for IvyScript editors used in inscription screens. Script editors and mapping
 * trees get the default attribute, function and datatype browser actions. Macro editors are
 * single-line with validation switched on. Category editors build on the macro setup and add a
 * content-creation action rooted at the categories path, plus the usage type's own action
 * provider.
 */
package ch.veltavan.ivy.designer.inscription.ui.common.script;

import ch.veltavan.ivy.designer.cm.ui.restricted.ContentCreationAction;
import ch.veltavan.ivy.designer.ide.actions.AttributeBrowserAction;
import ch.veltavan.ivy.designer.ide.actions.DatatypeBrowserAction;
import ch.veltavan.ivy.designer.ide.actions.FunctionBrowserAction;
import ch.veltavan.ivy.guiComponents.swt.dialogs.category.UsageType;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditor;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.IvyScriptEditorBuilder;
import ch.veltavan.ivy.guiComponents.swt.restricted.editors.ivyscript.action.IIvyScriptBrowserActionProvider;
import ch.veltavan.ivy.guiComponents.swt.restricted.mapping.MappingTreeWithCode;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Creates a configured {@link IvyScriptEditor}
 */
public final class IvyInscriptionScript
{
  /**
   * Base CMS path handed to the content-creation action in category editors.
   */
  private static final String CMS_BASE_PATH = "/Categories/";
  private static final IIvyScriptBrowserActionProvider[] DEFAULT_SCRIPT_ACTIONS =
  {  
          AttributeBrowserAction.PROVIDER,
          FunctionBrowserAction.PROVIDER,
          DatatypeBrowserAction.PROVIDER
  };
  
  /**
   * The private constructor keeps the class static-only.
   */
  private IvyInscriptionScript() {}
  
  public static IvyScriptEditorBuilder createScript(Composite parent)
  {
    // Uses the builder's default mode and attaches a fresh copy of the default browser actions.
    return IvyScriptEditor.create(parent)
            .actions(getDefaultActions());
  }
  
  public static IvyScriptEditorBuilder createMacro(Composite parent)
  {
    // No actions are set here, so callers add their own, as createCategory does.
    return IvyScriptEditor.create(parent)
            .modeMacro()
            .styleSingleLine()
            .validation(true);
  }
  
  /**
   * Creates a new IvyInscriptionScriptEditor with a "Categories" category tree to select from.
   *
   * @param parent parent composite
   * @param categoryUsageType {@link UsageType}
   * @return the {@link IvyScriptEditor}
   */
  public static IvyScriptEditor createCategory(Composite parent, UsageType categoryUsageType)
  {
    // The attribute browser is kept, while the function and datatype browsers are replaced by a
    // CMS content-creation action and the usage type's provider.
    return createMacro(parent).actions(new IIvyScriptBrowserActionProvider[]
    {
            AttributeBrowserAction.PROVIDER,
            ContentCreationAction.provider(CMS_BASE_PATH, categoryUsageType.additionalCmsEntries()),
            categoryUsageType.getIvyScriptBrowserActionProvider()
    }).toScriptEditor();
  }

  public static MappingTreeWithCode createMappingTreeTableWithCode(Composite parent)
  {
    // The mapping tree gets the same default actions as a script editor.
    return new MappingTreeWithCode(parent, SWT.NONE, getDefaultActions());
  }
  
  public static IIvyScriptBrowserActionProvider[] getDefaultActions()
  {
    // Returns a copy so that a caller changing the array cannot change the shared constant.
    return Arrays.copyOf(DEFAULT_SCRIPT_ACTIONS, DEFAULT_SCRIPT_ACTIONS.length);
  }
}
