/*
 * Serializes DeploymentOptions to a YAML string. The string has a top-level deployTestUsers entry
 * and a nested target object holding version, state and fileFormat, using the key names from
 * DeployPath. One static factory, configured once, is shared by all calls.
 */
package ch.veltavan.ivy.deployment.internal.auto;

import ch.veltavan.ivy.deployment.DeploymentOptions;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;

import java.io.IOException;
import java.io.StringWriter;

@SuppressWarnings("deprecation")
public class DeployOptionsYamlWriter
{
  private static final YAMLFactory yamlFactory = new YAMLFactory();
  /**
   * Minimal quoting and no "---" document start marker, so the output begins directly with the
   * deployTestUsers key.
   */
  static
  {
    yamlFactory.configure(YAMLGenerator.Feature.MINIMIZE_QUOTES, true);
    yamlFactory.configure(YAMLGenerator.Feature.WRITE_DOC_START_MARKER, false);
  }

  public static String toYaml(DeploymentOptions options) throws IOException
  {
    var writer = new StringWriter();
    try(JsonGenerator gen = yamlFactory.createGenerator(writer))
    {
      gen.writeStartObject();
      gen.writeStringField(DeployPath.DEPLOY_TEST_USERS, options.deployTestUsers().name());
      writeTarget(options, gen);
      gen.writeEndObject();
    }
    return writer.toString();
  }

  private static void writeTarget(DeploymentOptions options, JsonGenerator gen) throws IOException
  {
    gen.writeObjectFieldStart(DeployPath.TARGET);
    gen.writeFieldName(DeployPath.VERSION);
    // A RANGE target is written as its Maven range string; every other target version is written
    // as its enum name.
    if (options.targetVersion() == DeploymentOptions.TargetVersion.RANGE)
    {
      gen.writeString(options.targetVersionRange().toMavenString());
    }
    else
    {
      gen.writeString(options.targetVersion().name());
    }
    gen.writeStringField(DeployPath.STATE, options.targetState().name());
    gen.writeStringField(DeployPath.FILE_FORMAT, options.targetFileFormat().name());
    gen.writeEndObject();
  }
}
