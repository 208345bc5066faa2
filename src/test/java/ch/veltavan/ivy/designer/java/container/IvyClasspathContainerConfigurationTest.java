package ch.veltavan.ivy.designer.java.container;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.jdt.core.IAccessRule;
import org.junit.jupiter.api.Test;

import ch.veltavan.ivy.rule.engine.internal.extension.classpath.RuleEngineAPIClassPathExtension;

/**
 * The class path extensions that form the projects' IVY_CONTAINER read their settings beside their classes.
 */
class IvyClasspathContainerConfigurationTest
{
  @Test
  void extensionsReadTheirSettings()
  {
    var ivy = new IvyProjectClassPathExtension();
    assertEquals(List.of("ch.veltavan.ivy.designer.ide"), ivy.getCompileClassPathContributingBundles());
    assertEquals(List.of("classes/"), ivy.getCompileClassPath("ch.veltavan.ivy.designer.ide"));

    List<IAccessRule> rules = new RuleEngineAPIClassPathExtension().getCompileClassPathAccessRules("ch.veltavan.ivy.rule.engine");
    assertEquals("ch/veltavan/ivy/rule/engine/api/**", rules.get(0).getPattern().toString());
    assertEquals(IAccessRule.K_ACCESSIBLE, rules.get(0).getKind());
    assertEquals(IAccessRule.K_NON_ACCESSIBLE, rules.get(1).getKind());
  }
}
