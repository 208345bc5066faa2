/*
 * Provides the JSON schema reference for process files, built from project.json with process.json
 * beneath it and rendered for the latest version.
 */
package ch.veltavan.ivy.process.schema;

import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

/**
 * Meta schema resource for process
 */
public interface ProcessSchemaResource
{
  JsonSchemaRef REF = new JsonSchemaRef(new Resource("project.json").addSub("process.json"));

  static String schemaRef()
  {
    return REF.toRef(ProcessVersion.LATEST);
  }

}
