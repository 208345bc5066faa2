/*
 * Pairs one system link with the statistics gathered for it; add forwards each span to that single
 * statistics object.
 */
package ch.veltavan.ivy.trace.internal.system.overview;

import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

public class CommunicationChannelImpl implements SystemOverview.CommunicationChannel {

  private final SystemOverview.SystemLink systemLink;
  /**
   * Created once and never replaced, so statistics() hands out a live object that keeps counting
   * later spans.
   */
  private final ChannelStatsImpl statistics = new ChannelStatsImpl();

  public CommunicationChannelImpl(SystemOverview.SystemLink systemLink) {
    this.systemLink = systemLink;
  }

  @Override
  public SystemOverview.SystemLink systemLink() {
    return systemLink;
  }

  @Override
  public SystemOverview.ChannelStats statistics() {
    return statistics;
  }

  void add(TraceSpanData span) {
    statistics.add(span);
  }

  @Override
  public String toString() {
    return "CommunicationChannel [systemLink=" + systemLink + ", statistics="
            + statistics + "]";
  }

}
