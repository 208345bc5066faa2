// Stand-in for an Eclipse validation framework bundle (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.validation.internal;

/** Why validation runs: on a build or on request. */
public enum ValType
{
  Build,
  Manual
}
