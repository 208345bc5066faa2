/*
 * Log severity levels sent to clients, from OFF through ALL.
 */
package ch.veltavan.ivy.runtime.log.lsp;

enum Level {
  OFF, FATAL, ERROR, WARN, INFO, DEBUG, TRACE, ALL
}
