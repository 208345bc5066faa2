/*
 * Carries a rule file found on disk, its namespace and the KIE resource built for it, as handed
 * out by the basic resolver.
 */
package ch.veltavan.ivy.rule.engine.internal.resolver.basic;

import ch.veltavan.ivy.rule.engine.internal.resolver.IRuleEngineResource;

import org.kie.api.io.Resource;

public class BasicRuleResource implements IRuleEngineResource
{
  private String fAbsoluteFilePath;
  private Resource fKieResource;
  private String fNamespace;
  
  public BasicRuleResource(String namespace, String absoluteFilePath, Resource kieResource)
  {
    fNamespace = namespace;
    fAbsoluteFilePath = absoluteFilePath;
    fKieResource = kieResource;
  }

  @Override
  public String getKieFileSystemPath()
  {
    // When built by the basic resolver, the path already uses forward slashes and is appended
    // unchanged to the root.
    return IRuleEngineResource.RESOURCES_ROOT + fAbsoluteFilePath;
  }

  @Override
  public Resource getKieResource()
  {
    return fKieResource;
  }

  @Override
  public String getNamespace()
  {
    return fNamespace;
  }
}
