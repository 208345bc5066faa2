/*
 * Callbacks from RuntimeLog when an entry is added or all entries are cleared.
 */
package ch.veltavan.ivy.designer.engine.ui.runtimelog;

interface IRuntimeLogListener
{
  void entryAdded(RuntimeLogEntry event);
  void entriesCleared();
}
