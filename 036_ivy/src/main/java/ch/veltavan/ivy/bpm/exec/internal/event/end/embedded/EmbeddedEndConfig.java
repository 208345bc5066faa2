/*
 * Empty configuration type that embedded end executions are paired with.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.embedded;

class EmbeddedEndConfig {

}
