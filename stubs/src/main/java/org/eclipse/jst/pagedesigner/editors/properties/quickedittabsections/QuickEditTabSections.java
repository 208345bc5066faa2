// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.properties.quickedittabsections;

/** The quick-edit tab of a tag as its metadata describes it (the value of its "quick-edit-tab" trait). */
public class QuickEditTabSections
{
}
