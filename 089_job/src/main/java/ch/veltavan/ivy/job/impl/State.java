/*
 * Enumerates four lifecycle states, tracking jobs separately from overall start and stop.
 */
package ch.veltavan.ivy.job.impl;

enum State
{
  STOPPED,
  JOBS_STOPPED,
  STARTED,
  JOBS_RUNNING;  
}
