/*
 * Picks the serializer that reads and writes one configuration aspect. forConfig asks a fixed list
 * of serializer instances in order and returns the first that accepts the ConfConfKey, or the
 * plain-text serializer when none does. The instances are built once, when the class loads, and
 * every call and every caller shares them. Because they are shared, a serializer must not keep
 * per-aspect state between calls.
 */
package ch.veltavan.ivy.process.io.acl.config.serializer;

import ch.veltavan.ivy.process.io.acl.config.serializer.ConfigAspectSerializer.ConfKey;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JBooleanAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JCacheAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JCodeAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JEMailAspects;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JErrorDefinition;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JEscapedLiteralAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JEscapedLiteralsAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JMacroAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JMappingsAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JPropertiesAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JProtectedStart;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JSqlStatementAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.JTextAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.call.JCallableStart;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.call.JCallerActivity;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.call.JScriptableOutput;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.call.JStartCustomFieldsAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.JCaseDataAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.JRoleAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.JTaskDataAspect;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.JTaskDataAspects;
import ch.veltavan.ivy.process.io.acl.config.serializer.impl.wf.intermediate.JTimeoutAspect;

import java.util.List;

/**
 * Chooses the serializer of a configuration aspect: the first one that {@link
 * ConfigAspectSerializer#supports(ConfKey) supports} it. Serializers bound to an element type and
 * an aspect come first, then those bound to aspect names only; plain text is the fallback.
 */
public class SerializerFactory
{
  /**
   * The order is the rule: when two serializers accept the same key, the earlier one wins. A new
   * serializer must therefore go before any broader one that would also accept its aspects.
   * List.of makes the list unmodifiable, so nothing can be added at run time.
   */
  private static final List<ConfigAspectSerializer> SERIALIZERS = List.of(
          new JCodeAspect(),
          new JMacroAspect(),
          new JCacheAspect(),
          new JProtectedStart(),
          new JEMailAspects(),
          new JErrorDefinition(),
          new JSqlStatementAspect(),
          new JStartCustomFieldsAspect(),
          new JCallableStart(),
          new JCallerActivity(),
          new JScriptableOutput(),
          new JCaseDataAspect(),
          new JTaskDataAspect(),
          new JTaskDataAspects(),
          new JTimeoutAspect(),
          new JRoleAspect(),
          new JBooleanAspect(),
          new JEscapedLiteralsAspect(),
          new JEscapedLiteralAspect(),
          new JMappingsAspect(),
          new JPropertiesAspect());

  /**
   * It is kept out of the list so that it can never shadow a listed serializer. It is returned
   * only after every entry has refused the key.
   */
  private static final ConfigAspectSerializer FALLBACK = new JTextAspect();

  /**
   * There are no instances; forConfig is static.
   */
  private SerializerFactory()
  {
  }

  /**
   * @param config the aspect of an element
   * @return the serializer for the aspect; plain text if no other supports it
   */
  public static ConfigAspectSerializer forConfig(ConfKey config)
  {
    // The stream is lazy, so supports is called only until the first match. If JCacheAspect
    // accepts the key, for example, the serializers after it are never asked. The result is never
    // null.
    return SERIALIZERS.stream()
            .filter(serializer -> serializer.supports(config))
            .findFirst()
            .orElse(FALLBACK);
  }
}
