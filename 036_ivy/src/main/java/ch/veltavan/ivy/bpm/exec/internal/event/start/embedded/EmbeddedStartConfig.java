/*
 * Empty config; embedded starts need no setup data.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.start.embedded;

class EmbeddedStartConfig {

}
