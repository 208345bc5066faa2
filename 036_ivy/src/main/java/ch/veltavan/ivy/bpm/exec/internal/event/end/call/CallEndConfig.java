/*
 * Empty configuration type that call end executions are paired with.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.end.call;

class CallEndConfig {

}
