/*
 * Identifiers of the context-menu groups for import/export, refactoring and build entries.
 */
package ch.veltavan.ivy.designer.project.ui;

public interface IContextMenuConstants
{
  String GROUP_IMPORTEXPORT = "group.importexport";
  String GROUP_REFACTOR = "group.refactor";
  String GROUP_BUILD = "group.build";
}
