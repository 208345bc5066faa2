/*
 * Finds the rule files of a namespace directly inside a folder under a project directory and wraps
 * each as a basic rule resource. resolveRules maps the dotted namespace to a folder path and
 * throws a loader exception when that folder is not a directory. It then lists only the folder's
 * first level through the supported-type filter, so subfolders are not searched.
 */
package ch.veltavan.ivy.rule.engine.internal.resolver.basic;

import ch.veltavan.ivy.rule.engine.api.exception.RuleLoaderException;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleResourceResolver;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kie.api.KieServices;
import org.kie.api.io.KieResources;
import org.kie.api.io.Resource;

/**
 * Resolves all rule resources in the first level of a rule namespace folder without
 * considering module project dependencies.
 */
public class BasicRuleResourceResolver implements IRuleResourceResolver
{
  private static final String PROPERTY_USER_DIR = "user.dir";
  private File fProjectDirectory;
  private KieResources fKieResources;

  public BasicRuleResourceResolver()
  {
    // Without an argument the project directory is the process working directory.
    this(new File(System.getProperty(PROPERTY_USER_DIR)));
  }

  public BasicRuleResourceResolver(File projectDirectory)
  {
    fProjectDirectory = projectDirectory;
    KieServices kieServices = KieServices.Factory.get();
    fKieResources = kieServices.getResources();
  }

  @Override
  public List<IRuleEngineResource> resolveRules(String namespace)
  {
    File ruleNamespaceFolder = getRuleNamespaceFolder(namespace);
    if (!isValidFolder(ruleNamespaceFolder))
    {
      throw new RuleLoaderException("The namespace '" + namespace + "' does not exist.");
    }
    return getRuleResourcesInFirstLevel(namespace, ruleNamespaceFolder);
  }
  
  private List<IRuleEngineResource> getRuleResourcesInFirstLevel(String namespace, File ruleFolder)
  {
    List<IRuleEngineResource> ruleResources = new ArrayList<IRuleEngineResource>();
    // Only direct children are listed; nothing below them is visited.
    File[] ruleFiles = ruleFolder.listFiles(file -> ResourceUtil.isSupportedRuleResource(file.getPath()));
    for (File file : ruleFiles)
    {
      // Backslashes become forward slashes so the same path serves both the file-system resource
      // and the KIE path.
      String absolutePath = file.getAbsolutePath().replace('\\', '/');
      Resource kieResource = fKieResources.newFileSystemResource(absolutePath);
      ruleResources.add(new BasicRuleResource(namespace, absolutePath, kieResource));
    }
    return ruleResources;
  }

  private File getRuleNamespaceFolder(String namespace)
  {
    // For example, namespace a.b with project directory /p gives /p/rules/a/b on a slash-separated
    // system.
    String ruleNamespaceFolderPath = "rules" + File.separator + namespace.replace('.', File.separatorChar);
    return new File(fProjectDirectory.getAbsolutePath() + File.separator + ruleNamespaceFolderPath);
  }

  private static boolean isValidFolder(File file)
  {
    if (file != null && file.isDirectory() && file.exists())
    {
      return true;
    }
    return false;
  }  
}
