/*
 * Updates a project's pom.xml for the current project format by replacing a standard
 * ivy-project-parent reference and rearranging repositories. convert reads the pom and returns
 * early, with a log message, when the file is missing, has no or a custom parent, or already names
 * version 13.2.1-SNAPSHOT; otherwise it sets the parent from IvyProjectParent, adjusts
 * repositories and writes the model back.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.ivy.library.maven.IvyProjectParent;
import ch.veltavan.ivy.library.maven.IvyPublicRepo;
import ch.veltavan.ivy.library.maven.MavenCentralRepo;
import ch.veltavan.ivy.project.IvyProjectVersion;

import org.apache.maven.model.Model;
import org.apache.maven.model.Parent;

public class UpdateIvyProjectParentConversion implements ProjectConversion
{
  @Override
  public String name()
  {
    return "Update ivy project parent in pom.xml";
  }

  public int version()
  {
    return IvyProjectVersion.CURRENT;
  }

  @Override
  public void convert(ProjectConversionContext ctx)
  {
    var pomFile = ctx.project().fs().root().file("pom.xml");
    if (!pomFile.exists())
    {
      ctx.log().warn("pom.xml file does not exist.");
      return;
    }

    var model = MavenReader.read(pomFile);
    var parent = model.getParent();

    if(!isIvyProjectParent(parent, ctx))
    {
      return;
    }

    // The check is exact string equality, so any other parent version, older or newer, is
    // overwritten.
    if ("13.2.1-SNAPSHOT".equals(parent.getVersion()))
    {
      ctx.log().info("pom.xml parent is up to date.");
      return;
    }

    model.setParent(IvyProjectParent.get());
    addRepos(model);
    MavenWriter.write(pomFile, model);
  }

  /**
   * Group and artifact ids are compared case-insensitively; a missing or custom parent logs a
   * warning and returns false.
   */
  public static boolean isIvyProjectParent(Parent parent, ProjectConversionContext ctx)
  {
    if (parent == null)
    {
      ctx.log().warn("pom.xml has no parent specified, nothing to be maintained.");
      return false;
    }

    if (!"com.axonivy.ivy.api".equalsIgnoreCase(parent.getGroupId())
            || !"ivy-project-parent".equalsIgnoreCase(parent.getArtifactId()))
    {
      ctx.log().warn("pom.xml has custom parent specified, nothing to be maintained.");
      return false;
    }
    return true;
  }

  /**
   * Changes the model's repository list in place: only one matching central entry and one matching
   * ivy entry are removed, so further duplicates stay, then central goes to the head and the ivy
   * repo to the tail.
   */
  public static void addRepos(Model model)
  {
    var repos = model.getRepositories();

    var centralRepo = repos.stream()
            .filter(repo -> "https://repo.maven.apache.org/maven2".equalsIgnoreCase(repo.getUrl())
            || "central".equalsIgnoreCase(repo.getId()))
            .findFirst();

    var ivyRepo = repos.stream()
            .filter(repo -> "https://maven.axonivy.com".equalsIgnoreCase(repo.getUrl())
            || "maven.axonivy.com".equalsIgnoreCase(repo.getId()))
            .findAny();

    // remove existing entries
    centralRepo.ifPresent(repos::remove);
    ivyRepo.ifPresent(repos::remove);

    // central repo to head, ivy repo to tail
    repos.addFirst(MavenCentralRepo.get());
    repos.add(IvyPublicRepo.get());
  }
}
