/*
 * Four lifecycle states as plain constants, carrying no data or behaviour.
 */
package ch.veltavan.ivy.job.internal;

enum State {
  STOPPED, JOBS_STOPPED, STARTED, JOBS_RUNNING
}
