/*
 * Builds refactoring text changes that edit a Maven POM file through m2e's PomHelper. Each public
 * method wraps every given model element in its own add operation, and compound folds them into
 * one operation, so one change holds all the edits.
 */
package ch.veltavan.ivy.designer.project.ui.internal.market;

import ch.veltavan.ivy.designer.project.maven.operate.AddDependencyOperation;
import ch.veltavan.ivy.designer.project.maven.operate.AddRepositoryOpration;

import java.util.List;
import java.util.stream.Stream;

import org.apache.maven.model.Dependency;
import org.apache.maven.model.Repository;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.m2e.core.ui.internal.editing.PomEdits;
import org.eclipse.m2e.core.ui.internal.editing.PomHelper;

public class PomChangeFactory
{
  /**
   * For example, two dependencies become two AddDependencyOperation instances inside one compound,
   * and the resulting change is labelled "install maven deps".
   */
  public static TextChange addDeps(IFile pom, List<Dependency> deps) throws CoreException
  {
    return PomHelper.createChange(pom, compound(deps.stream().map(AddDependencyOperation::new)), "install maven deps", true);
  }

  public static TextChange addRepos(IFile pom, List<Repository> repos) throws CoreException
  {
    return PomHelper.createChange(pom, compound(repos.stream().map(AddRepositoryOpration::new)), "add maven repos", true);
  }

  /**
   * Operations run in stream order; an empty stream gives a compound with no sub-operations.
   */
  private static PomEdits.Operation compound(Stream<PomEdits.Operation> subs)
  {
    return new PomEdits.CompoundOperation(subs.toArray(i -> new PomEdits.Operation[i]));
  }

}
