/*
 * Registers data-class refactoring runners and a data-class search result type with the designer
 * when the bundle starts, and unregisters the runners when it stops. One static map, filled when
 * the class loads, pairs each of four refactoring operations (delete, copy, rename and move) with
 * its runner. The same map instance is handed to both register and unregister, so both calls see
 * the same set of pairs.
 */
package ch.veltavan.ivy.designer.dataClasses.ui;

import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.DataClassCopyRefactoringRunner;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.DataClassDeleteRefactoringRunner;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.DataClassMoveRefactoringRunner;
import ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor.DataClassRenameRefactoringRunner;
import ch.veltavan.ivy.designer.dataClasses.ui.search.DataClassSearchResult;
import ch.veltavan.ivy.designer.ide.DesignerIDEPlugin;
import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringRunnerProvider;
import ch.veltavan.ivy.scripting.dataclass.search.DataClassSearchableSystem;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class DesignerDataClassesUIPlugin extends AbstractUIPlugin
{
  /**
   * Static, so every instance of the plugin class shares this one map; the static block below
   * fills it before start can run.
   */
  private static final Map<RefactoringOperation, IRefactoringRunner> refactoringRunners = new HashMap<>();
  
  static
  {
    refactoringRunners.put(RefactoringOperation.DELETE, new DataClassDeleteRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.COPY, new DataClassCopyRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.RENAME, new DataClassRenameRefactoringRunner());
    refactoringRunners.put(RefactoringOperation.MOVE, new DataClassMoveRefactoringRunner());
  }
  
  @Override
  public void start(BundleContext context) throws Exception 
  {
    // The base plugin is started first, so the bundle is active before it registers anything with
    // other components.
    super.start(context);
    DesignerIDEPlugin designerIDEPlugin = DesignerIDEPlugin.getDefault();
    RefactoringRunnerProvider.registerRefactoringRunners(refactoringRunners);
    designerIDEPlugin.registerSearchResult(DataClassSearchableSystem.instance(), DataClassSearchResult.class);
  }
  
  @Override
  public void stop(BundleContext context) throws Exception 
  {
    // Runners are removed before super.stop, the reverse of the order in start, while the bundle
    // is still active.
    RefactoringRunnerProvider.unregisterRefactoringRunners(refactoringRunners);
    super.stop(context);
  }
  
}
