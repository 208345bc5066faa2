/*
 * Wraps a workspace rule file as a KIE resource and identifies it by its project-relative path.
 * createFrom reads the whole file into memory and builds a byte-array resource. If that yields no
 * bytes, it opens the file again and builds a stream resource instead. Equality and hash code both
 * use the project-relative path, so files at the same relative path in different projects count as
 * equal. The namespace is derived from the file on each call.
 */
package ch.veltavan.ivy.rule.engine.internal.resolver.ivy;

import ch.veltavan.ivy.rule.engine.api.exception.RuleLoaderException;
import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;
import ch.veltavan.ivy.rule.engine.internal.util.ResourceUtil;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.poi.util.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.kie.api.KieServices;
import org.kie.api.io.KieResources;
import org.kie.api.io.Resource;
import org.kie.api.io.ResourceType;

public class IvyRuleResource implements IRuleEngineResource
{
  private static final  Logger LOGGER = Logger.getLogger(IvyRuleResource.class);

  private IFile fRuleFile;
  private  Resource fKieResource;

  public IvyRuleResource(IFile ruleFile, Resource kieResource)
  {
    fRuleFile = ruleFile;
    fKieResource = kieResource;
  }

  @Override
  public String getKieFileSystemPath()
  {
    // The KIE path is built from the project-relative path, so two equal resources land at the
    // same KIE path.
    return IRuleEngineResource.RESOURCES_ROOT + fRuleFile.getProjectRelativePath().toString();
  }

  @Override
  public Resource getKieResource()
  {
    return fKieResource;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj instanceof IvyRuleResource)
    {
      IvyRuleResource other = (IvyRuleResource) obj;
      return fRuleFile.getProjectRelativePath().equals(other.fRuleFile.getProjectRelativePath());
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return fRuleFile.getProjectRelativePath().hashCode();
  }

  @Override
  public String getNamespace()
  {
    return ResourceUtil.getNamespaceFromFile(fRuleFile);
  }

  public static IvyRuleResource createFrom(IFile ruleFile)
  {
   KieResources kResources = KieServices.Factory.get().getResources();
    byte[] contentAsByteArray = getContentsAsByteArray(ruleFile);
    Resource kieResource = null;
    // An empty array means a non-DRL empty file or a failed read, and a fresh stream of the file
    // is used then.
    if (contentAsByteArray.length == 0)
    {
      kieResource = kResources.newInputStreamResource(getContents(ruleFile));
    }
    else
    {
      kieResource = kResources.newByteArrayResource(contentAsByteArray);
    }
    return new IvyRuleResource(ruleFile, kieResource);
  }

  /**
   * Reads the file contents as bytes. An empty DRL file is given a comment-only content;
   * any other empty file or a read failure yields an empty array.
   */
  private static byte[] getContentsAsByteArray(IFile file)
  {
    try (InputStream contents = getContents(file))
    {
      byte[] contentBytes = IOUtils.toByteArray(contents);

      if (contentBytes.length > 0)
      {
        return contentBytes;
      }

      // The type is taken from the file name, so only DRL files get placeholder content.
      if (ResourceUtil.getResourceType(file.getName()) == ResourceType.DRL)
      {
        // empty DRL file: provide a single comment as content instead of nothing
        return "//".getBytes(StandardCharsets.UTF_8);
      }
    }
    catch (IOException e)
    {
      LOGGER.warn("Cannot get contents as byte array from '" + file.getFullPath() + "' file.", e);
    }
    return new byte[0];
  }

  private static InputStream getContents(IFile file)
  {
    try
    {
      return file.getContents();
    }
    catch (CoreException e)
    {
      String message = "Cannot get contents of '" + file.getFullPath() + "' file.";
      // Workspace failures are rethrown as the engine's loader exception, carrying the file path
      // and the cause.
      throw new RuleLoaderException(message, e);
    }
  }
}
