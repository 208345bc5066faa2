/*
 * Empty configuration type for the UI synchronization executor.
 */
package ch.veltavan.ivy.bpm.exec.internal.event.intermediate.dialog.rich;

class DialogUiSynchronizationConfig {
}
