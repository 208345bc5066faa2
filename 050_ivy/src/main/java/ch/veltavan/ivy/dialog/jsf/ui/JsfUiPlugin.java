/*
 * OSGi activator for the JSF UI plug-in. start stores the instance and bundle context in static
 * fields and starts the shared web page drop extension. It then registers four refactoring runners
 * (delete, rename, copy, move) with the shared provider and finally clears a JSF metadata alias
 * map by reflection. stop reverses this: it clears the statics, stops the extension, unregisters
 * the same runner instances and calls super.stop last. Because the runners live in static final
 * fields, the objects passed to unregister are exactly those passed to register.
 */
package ch.veltavan.ivy.dialog.jsf.ui;

import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.dialog.jsf.ui.dnd.WebPageEditorDropSupportExtension;
import ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.HdCopyRefactoringRunner;
import ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.HdDeleteRefactoringRunner;
import ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.HdMoveRefactoringRunner;
import ch.veltavan.ivy.dialog.jsf.ui.internal.refactor.HdRenameRefactoringRunner;
import ch.veltavan.log.Logger;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.jst.jsf.common.metadata.internal.MetaDataModelManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class JsfUiPlugin extends AbstractUIPlugin
{
  // The plug-in ID
  public static final String PLUGIN_ID = "ch.veltavan.ivy.dialog.jsf.ui";
  private static final Logger LOGGER = Logger.getClassLogger(JsfUiPlugin.class);

  /**
   * Kept as static singletons so that stop can unregister the very instances start registered.
   */
  private static final HdDeleteRefactoringRunner DELETE_REFACTORING = new HdDeleteRefactoringRunner();
  private static final HdRenameRefactoringRunner RENAME_REFACTORING = new HdRenameRefactoringRunner();
  private static final HdCopyRefactoringRunner COPY_REFACTORING = new HdCopyRefactoringRunner();
  private static final HdMoveRefactoringRunner MOVE_REFACTORING = new HdMoveRefactoringRunner();
  /**
   * Public so other code can query the extension; its start and stop are driven only by this
   * activator.
   */
  public static final WebPageEditorDropSupportExtension WEB_PAGE_DROP_EXTENSION = new WebPageEditorDropSupportExtension();

  // The shared instance
  private static JsfUiPlugin plugin;
  /**
   * Set in start and reset to null in stop, so getContext returns null outside the active
   * lifecycle.
   */
  private static BundleContext context;

  static BundleContext getContext()
  {
    return context;
  }

  /**
   * return the shared plug-ins instance
   */
  public static JsfUiPlugin getDefault()
  {
    return plugin;
  }

  @Override
  public void start(BundleContext bundleContext) throws Exception
  {
    // The superclass is started before any static state is published.
    super.start(bundleContext);
    JsfUiPlugin.plugin = this;
    JsfUiPlugin.context = bundleContext;

    WEB_PAGE_DROP_EXTENSION.start();

    RefactoringRunnerProvider refactoringManager = RefactoringRunnerProvider.getInstance();
    refactoringManager.registerRefactoringRunner(RefactoringOperation.DELETE, DELETE_REFACTORING);
    refactoringManager.registerRefactoringRunner(RefactoringOperation.RENAME, RENAME_REFACTORING);
    refactoringManager.registerRefactoringRunner(RefactoringOperation.COPY, COPY_REFACTORING);
    refactoringManager.registerRefactoringRunner(RefactoringOperation.MOVE, MOVE_REFACTORING);
    
    // Runs last; a failure is only logged and does not abort startup.
    ensureJsf22NamespaceAreUsedOnPalette();
  }

  /**
   * Clears the metadata alias map so that the palette uses the JSF 2.2 namespaces.
   */
  @SuppressWarnings("restriction")
  private void ensureJsf22NamespaceAreUsedOnPalette()
  {
    try
    {
      // The alias holder is a nested class, reached through its binary name with the "$"
      // separator.
      Class<?> aliasesClass = Class.forName(MetaDataModelManager.class.getName() + "$Aliases");
      Field aliasMap = aliasesClass.getDeclaredField("aliasMap");
      try
      {
        aliasMap.setAccessible(true);
        // The field is static, so it is read with a null target.
        Map aliases = (Map) aliasMap.get(null);
        // Clearing mutates the shared map in place, which removes every alias for all users of the
        // metadata manager.
        aliases.clear();
      }
      finally
      {
        // The finally block restores the accessibility flag even when get or clear throws.
        aliasMap.setAccessible(false);
      }
    }
    catch (Exception ex)
    {
      // Any failure, including a missing class or field, is logged and swallowed.
      LOGGER.error("Could not reset alias map to use JSF 2.2 namespaces on palette.", ex);
    }
  }

  @Override
  public void stop(BundleContext bundleContext) throws Exception
  {
    // The statics are cleared first, so getDefault returns null while shutdown proceeds.
    JsfUiPlugin.plugin = null;
    JsfUiPlugin.context = null;

    WEB_PAGE_DROP_EXTENSION.stop();

    RefactoringRunnerProvider refactoringManager = RefactoringRunnerProvider.getInstance();
    refactoringManager.unregisterRefactoringRunner(RefactoringOperation.DELETE, DELETE_REFACTORING);
    refactoringManager.unregisterRefactoringRunner(RefactoringOperation.RENAME, RENAME_REFACTORING);
    refactoringManager.unregisterRefactoringRunner(RefactoringOperation.COPY, COPY_REFACTORING);
    refactoringManager.unregisterRefactoringRunner(RefactoringOperation.MOVE, MOVE_REFACTORING);
    // The superclass is stopped only after every runner has been unregistered.
    super.stop(bundleContext);
  }
}
