/*
 * Installs a market product, read from a product JSON URI, into a workspace project. configure
 * fetches the artifacts and checks whether any installer needs a target project. It also builds an
 * install config and lets the user confirm through a dialog, and a null result means the install
 * is aborted. Otherwise, each installer step runs under a progress dialog, and installers rejected
 * by the filters are skipped. Each step's created items are collected into InstallResults. Filters
 * must be registered with include before install is called.
 */
package ch.veltavan.ivy.designer.market.view;

import ch.veltavan.ivy.designer.market.product.ArtifactReceiver;
import ch.veltavan.ivy.designer.market.product.ProductJson;
import ch.veltavan.ivy.eclipse.util.ProgressExecutor;
import ch.veltavan.ivy.market.installer.InstallConfig;
import ch.veltavan.ivy.market.installer.InstallContext;
import ch.veltavan.ivy.market.installer.InstallerData;
import ch.veltavan.ivy.market.installer.MarketProductInstaller;
import ch.veltavan.ivy.market.installer.MarketProductInstallerRegistry;
import ch.veltavan.ivy.market.installer.UriResolver;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IIvyProjectManager;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.swt.dialogs.SwtCommonDialogs;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Installs a product into a ivy project
 */
public class ProductInstaller
{
  private final Shell shell;
  /**
   * Every predicate must accept an installer for it to run. With an empty list, every installer
   * step runs.
   */
  private final List<Predicate<MarketProductInstaller>> filters = new ArrayList<>();

  public ProductInstaller(Shell shell)
  {
    this.shell = shell;
  }

  /*
   * Filters for the installer steps
   */
  public ProductInstaller include(Predicate<MarketProductInstaller> filter)
  {
    filters.add(filter);
    return this;
  }
  
  /*
   * ui installation
   */
  public InstallResults install(URI productJson)
  {
    // configure returns null when the warning is shown or the user cancels the dialog, and in both
    // cases NONE is returned.
    var install = configure(productJson);
    if (install == null)
    {
      return InstallResults.NONE;
    }
    List<InstallResult> results = new ArrayList<>();
    new ProgressExecutor(() -> shell).run(
            monitor -> results.addAll(install(install, monitor)));
    return new InstallResults(results);
  }
  
  /*
   * installer execution
   */
  private List<InstallResult> install(InstallRun install, IProgressMonitor monitor)
  {
    List<ProductJson.Installer> installers = install.product.installers;
    List<InstallResult> results = new ArrayList<>();
    // The progress has one unit per installer step, and split(1) is taken before the filter check,
    // so skipped steps still use up their share. For example, with four steps each step counts for
    // a quarter.
    var progress = SubMonitor.convert(monitor, installers.size());
    for (ProductJson.Installer installerStep : installers)
    {
      progress.split(1).setTaskName("Installing " + installerStep.id);
      var installer = MarketProductInstallerRegistry.findInstaller(installerStep.id);
      if (filter(installer))
      {
        continue;
      }
      // The step's data is passed to the installer as its string form.
      results.add(run(install, installerStep.data.toString(), installer, progress));
    }
    return results;
  }
  
  InstallResult run(InstallRun install, String installData, MarketProductInstaller installer, IProgressMonitor monitor)
  {
    // Each installer receives its own context that combines the run-wide project, resolver and
    // config with this step's data and monitor. Once execute returns, the context's installedItems
    // becomes the result.
    var run = new InstallerData(install.product.name, installData);
    var ctx = new InstallContext(install.targetProject, install.targetEclipseProject,
            install.resolver, run, monitor, install.installConfig);
    installer.execute(ctx);
    return new InstallResult(installer, ctx.installedItems);
  }
  
  /**
   * @return true if the installer is filtered 
   */
  boolean filter(MarketProductInstaller installer)
  {
    // An installer is filtered as soon as one predicate returns false. For example, with filters
    // p1 returning true and p2 returning false, the result is true, and the step is skipped.
    for (var filter : filters)
    {
      if (!filter.test(installer))
      {
        return true;
      }
    }
    return false;
  }
  
  /*
   * Dialog and project configuration
   */
  private InstallRun configure(URI productJsonUrl)
  {
    var artifactReceiver = new ArtifactReceiver(productJsonUrl);
    var artifacts = artifactReceiver.get();
    var needsTargetProject = needsTargetProject(artifacts.product());
    var projects = projects();
    // The warning only applies when some installer needs a target and no mutable ivy project
    // exists. Otherwise the dialog opens, even with no projects.
    if (needsTargetProject && projects.length == 0)
    {
      SwtCommonDialogs.openWarningDialog(shell, "Can not install product", 
              "You need to create or import a project in your workspace to install the product");
      return null;
    }
    
    InstallConfig installConfig = createInstallConfig(artifacts.product());
    // The context is shared with the dialog, which stores the user's project choice in it. The
    // install config is read back from the context after the dialog closes.
    var context = new InstallMarketProductDialog.DialogContext(projects, artifacts, needsTargetProject, installConfig);
    var selector = new InstallMarketProductDialog(shell, context);
    if (selector.open() == Window.CANCEL)
    {
      return null;
    }
    // The product comes from the dialog's artifacts and not from the first fetch, so the artifacts
    // that the dialog ends with are the ones installed. The target Project is null when no project
    // was selected.
    return new InstallRun(artifactReceiver.resolver(),
            context.selectedProject() == null ? null : context.selectedProject.project(),
            context.selectedProject(),
            selector.getArtifacts().product(),
            context.installConfig);
  }
  
  private boolean needsTargetProject(ProductJson product)
  {
    // Installer ids that the registry does not know are ignored. The result is true if any known
    // installer needs a target project.
    return product.installers.stream()
            .map(installer -> MarketProductInstallerRegistry.findInstaller(installer.id))
            .filter(installer -> installer != null)
            .anyMatch(MarketProductInstaller::needsTargetProject);
  }

  private InstallConfig createInstallConfig(ProductJson product)
  {
    // Returns a non-null install config from one of the installers, or null when none of them
    // provides one.
    return product.installers.stream()
            .map(installer -> Map.entry(MarketProductInstallerRegistry.findInstaller(installer.id), installer.data))
            .map(entry -> entry.getKey().installConfig(new InstallerData(product.name, entry.getValue())))
            .filter(Objects::nonNull)
            .findAny().orElse(null);
  }

  private static IIvyProject[] projects()
  {
    // Projects that report themselves as immutable are not offered as install targets.
    return IIvyProjectManager.instance().getIvyProjects().stream()
            .filter(p -> !p.isImmutable())
            .toArray(IIvyProject[]::new);
  }
  
  public static class InstallResult
  {
    public final MarketProductInstaller installer;
    public final List<Object> createdItems;

    public InstallResult(MarketProductInstaller installer, List<Object> createdItems)
    {
      this.installer = installer;
      this.createdItems = createdItems;
    }
  }

  public static class InstallResults
  {
    /**
     * This shared empty result is used for aborted installs.
     */
    public static final InstallResults NONE = new InstallResults(Collections.emptyList());
    
    public final List<InstallResult> results;

    public InstallResults(List<InstallResult> results)
    {
      this.results = Collections.unmodifiableList(results);
    }

    @SuppressWarnings("unchecked")
    public <T> Stream<T> installed(Class<T> itemType)
    {
      // Gathers the created items of all installers, in order, and keeps those of the given type.
      // For example, installed(IProject.class) yields only the items that are IProject instances.
      return results.stream()
              .flatMap(res -> res.createdItems.stream())
              .filter(itemType::isInstance)
              .map(itemType::cast);
    }
  }

  public static class InstallRun
  {
    public final UriResolver resolver;
    public final Project targetProject;
    public final IProject targetEclipseProject;
    public final ProductJson product;
    public final InstallConfig installConfig;

    public InstallRun(UriResolver resolver, Project targetProject, IProject targetEclipseProject, ProductJson product, InstallConfig installConfig)
    {
      this.resolver = resolver;
      this.targetProject = targetProject;
      this.targetEclipseProject = targetEclipseProject;
      this.product = product;
      this.installConfig = installConfig;
    }
  }
}
