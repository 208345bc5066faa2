package ch.veltavan.ivy.security.internal.context.compare.member;

import ch.veltavan.ivy.security.ISecurityMember;
import ch.veltavan.ivy.security.context.compare.Issue;

import java.util.List;

/**
 * Allows to compare different security members.
 * Target is the most important and must be assigned to a descriptor which allows modifying.
 */
public interface CompareContext
{
  ISecurityMember sourceMember();
  ISecurityMember targetMember();

  /**
   * Each call starts one new issue. Callers complete it through the returned builder, usually by
   * adding a solver.
   */
  Issue.Builder issue(Issue.What what);

  List<String> propertiesSource();

  List<String> propertiesTarget();

  String propertySource(String name);

  String propertyTarget(String name);

  /**
   * Called with null when the source member lacks the property.
   */
  void setProperty(String name, String value);
}
