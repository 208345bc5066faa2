package ch.veltavan.ivy.rule.engine.api.resource;

import ch.veltavan.api.IvyScriptVisibility;
import ch.veltavan.api.PublicAPI;

/**
 * A basic interface of a resource. Can provide some meta data and the content
 * of the resource.
 */
@PublicAPI(value = IvyScriptVisibility.ADVANCED)
public interface IRuleResource
{
  /**
   * The file name must be incl. the file type <br/>
   * Example: "MyRule.json" <br/>
   * "ch/veltavan/production/rules/MyRule.json"
   * 
   * @return the name of the resource with file type
   */
  @PublicAPI(value = IvyScriptVisibility.ADVANCED)
  String getFileName();

  /**
   * The content of this resource as bytes.
   * 
   * @return the content of the resource as bytes
   */
  @PublicAPI(value = IvyScriptVisibility.ADVANCED)
  byte[] getContent();

  /**
   * The namespace of the resource.<br/>
   * Example: "ch.veltavan.production.rules"
   * 
   * @return the namespace of the resource
   */
  @PublicAPI(value = IvyScriptVisibility.ADVANCED)
  String getNamespace();
}
