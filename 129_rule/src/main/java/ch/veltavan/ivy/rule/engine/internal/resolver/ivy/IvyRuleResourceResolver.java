/*
 * Collects the rule files of a namespace for the current case's process model version and every
 * version it requires. The folders are looked up under a permission context, current version
 * first, keeping only those that exist; if none exist, the namespace is reported as not found.
 * Each folder is then scanned one level deep. A file whose project-relative path was already
 * collected from an earlier folder is skipped, so the current version's files take precedence.
 */
package ch.veltavan.ivy.rule.engine.internal.resolver.ivy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.ProcessModelVersionRelation;
import ch.veltavan.ivy.rule.engine.api.exception.RuleLoaderException;
import ch.veltavan.ivy.rule.engine.api.exception.RuleNamespaceNotFoundException;
import ch.veltavan.ivy.rule.engine.internal.context.IPermissionContextExecutor;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;
import ch.veltavan.ivy.workflow.ICase;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Resolves all rule resources in module's rule namespace folder and in the folders of all module
 * projects which are required by the module project (only in the current rule namespace).
 */
public class IvyRuleResourceResolver implements IRuleResourceResolver
{
  @Inject
  private ICase fCase;

  @Inject
  private IPermissionContextExecutor fPermissionContextExecutor;


  @Override
  public List<IRuleEngineResource> resolveRules(String namespace)
  {
    List<IFolder> allRuleNamespaceFolders = new ArrayList<>();
    try
    {
      // Any failure while locating folders, including one from the permission executor, becomes a
      // loader exception naming the namespace.
      allRuleNamespaceFolders = fPermissionContextExecutor.execute(
              () -> getAllRuleNamespaceFoldersInCorrectOrder(namespace));
    }
    catch (Exception e)
    {
      throw new RuleLoaderException("Failed to load rule set in the namespace '" + namespace + "'.", e);
    }

    // Empty means no version's project holds the namespace folder, and this is reported as a
    // distinct not-found exception.
    if (allRuleNamespaceFolders.isEmpty())
    {
      throw new RuleNamespaceNotFoundException("The namespace '" + namespace + "' does not exist.");
    }
    return resolveRuleResourcesInFolders(allRuleNamespaceFolders);
  }

  private List<IFolder> getAllRuleNamespaceFoldersInCorrectOrder(String namespace)
  {
    List<IProcessModelVersion> allProcessModelVersions = getAllProcessModelVersionsInCorrectOrder();
    List<IFolder> ruleNamespaceFolders = new ArrayList<>();
    for (IProcessModelVersion pmv : allProcessModelVersions)
    {
      IProject project = pmv.getProject();
      // A version without a project contributes nothing.
      if (project != null)
      {
        IFolder ruleNamespaceFolder = project.getFolder(buildRuleNamespaceFolderPath(namespace));
        if (ruleNamespaceFolder.exists())
        {
          ruleNamespaceFolders.add(ruleNamespaceFolder);
        }
      }
    }
    return ruleNamespaceFolders;
  }

  private List<IProcessModelVersion> getAllProcessModelVersionsInCorrectOrder()
  {
    List<IProcessModelVersion> allPMVs = new ArrayList<>();
    IWorkflowProcessModelVersion currentPMV = fCase.getProcessModelVersion();
    // The current version is added first, so its folders, and therefore its files, win over those
    // of required versions.
    allPMVs.add(currentPMV);
    allPMVs.addAll(currentPMV.getAllRelatedProcessModelVersions(ProcessModelVersionRelation.REQUIRED));
    return allPMVs;
  }

  private String buildRuleNamespaceFolderPath(String namespace)
  {
    // For example, namespace a.b gives rules/a/b, relative to the project.
    return "rules/" + namespace.replace('.', '/');
  }

  private List<IRuleEngineResource> resolveRuleResourcesInFolders(List<IFolder> ruleFolders)
  {
    List<IRuleEngineResource> ruleResources = new ArrayList<>();
    for (IFolder ruleFolder : ruleFolders)
    {
      List<IRuleEngineResource> ruleResourcesInFolder = resolveRuleResourcesInFolder(ruleFolder);
      for (IRuleEngineResource ruleResource : ruleResourcesInFolder)
      {
        // contains uses the resource equality on project-relative path; with rules/a/x.drl in both
        // the current and a required project, only the current one is kept.
        if (!ruleResources.contains(ruleResource))
        {
          ruleResources.add(ruleResource);
        }
      }
    }
    return ruleResources;
  }

  private List<IRuleEngineResource> resolveRuleResourcesInFolder(IFolder ruleFolder)
  {
    List<IRuleEngineResource> ruleResources = new ArrayList<>();
    try
    {
      ruleFolder.accept(new IResourceVisitor()
      {
        @Override
        public boolean visit(IResource resource) throws CoreException
        {
          // A supported rule file is wrapped immediately, which reads its whole content.
          if (resource instanceof IFile && ResourceUtil.isSupportedRuleResource(resource.getName()))
          {
            IFile ruleFile = (IFile) resource;
            ruleResources.add(IvyRuleResource.createFrom((ruleFile)));
            return true;
          }
          else if (resource.getFullPath().equals(ruleFolder.getFullPath()))
          {
            return true;
          }
          return false;
        }
      }, IResource.DEPTH_ONE, IResource.NONE);
      return ruleResources;
    }
    catch (CoreException e)
    {
      String message = "Failed to load rule resources in '" + ruleFolder.getFullPath() + "'.";
      throw new RuleLoaderException(message, e);
    }
  }
}
