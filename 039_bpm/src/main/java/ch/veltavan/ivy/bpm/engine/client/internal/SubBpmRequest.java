package ch.veltavan.ivy.bpm.engine.client.internal;

import ch.veltavan.ivy.bpm.engine.client.element.BpmElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of a request that calls a callable sub process: its start element and the input
 * parameters by name, besides the session and HTTP settings of every BPM request.
 */
public final class SubBpmRequest extends CommonBpmRequest
{
  public final BpmElement subStart;
  public final Map<String, Object> params = new LinkedHashMap<>();

  public SubBpmRequest(BpmElement subStart)
  {
    this.subStart = subStart;
  }
}
