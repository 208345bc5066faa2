/*
 * Empty settings type, since embedded process elements have nothing to configure.
 */
package ch.veltavan.ivy.bpm.exec.internal.embedded;

class EmbeddedProcessElementConfig {}
