package ch.veltavan.ivy.rule.engine.internal.resolver;

import org.kie.api.io.Resource;

/**
 * A rule engine resource to be executed. 
 */
public interface IRuleEngineResource
{
  /**
   * Prefix for paths in the KIE file system. Implementations append directly, so the trailing
   * slash is the separator: "a/B.drl" becomes "src/main/resources/a/B.drl".
   */
  public static final String RESOURCES_ROOT = "src/main/resources/";

  /**
   * The file system path inside the KIE file system corresponding to the resource to be executed
   * 
   * @return not <code>null</code> string for a file system path
   */
  public abstract String getKieFileSystemPath();

  /**
   * The KIE resource to be executed
   * 
   * @return not <code>null</code> KIE resource
   */
  public abstract Resource getKieResource();

  /**
   * The namespace of the rule relative to the rule root position. e.g: if rule root is rules, 
   * <ul>
   * <li>for the fully qualified path <code>rules/org/example/rules/MyRule.drl</code>, this is <code>org.example.rules</code>.</li>
   * <li>for <code>taf/org/example/rules/MyRule.drl</code> in <code>taf</code> rule root this is also <code>org.example.rules</code>.</li>
   * <li>for the fully qualified path <code>rules/MyRule.drl</code>, this namespace is the default namespace and returns 
   * an empty string</li>
   * </ul>
   * 
   * @return not <code>null</code> string for the namespace of the rule 
   */
  public abstract String getNamespace();

}
