/*
 * Holds a list of channels, at most one per system link under equals, creating a channel the first
 * time a link appears and routing each span to it. Lookup, creation, clearing and snapshots all
 * synchronize on this object.
 */
package ch.veltavan.ivy.trace.internal.system.overview;

import ch.veltavan.ivy.trace.SystemOverview;
import ch.veltavan.ivy.trace.internal.TraceSpanData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CommunicationChannels {

  private final List<SystemOverview.CommunicationChannel> channels = new ArrayList<>();

  synchronized List<SystemOverview.CommunicationChannel> channels() {
    // Returns a copy, so callers are not affected by later adds or clear.
    return Collections.unmodifiableList(new ArrayList<>(channels));
  }

  void add(TraceSpanData span, SystemOverview.SystemLink link) {
    var channel = find(link);
    // The statistics update runs outside the lock; ChannelStatsImpl handles concurrent adds
    // itself.
    channel.add(span);
  }

  /**
   * Search and create run under one lock, so two threads adding the same new link cannot create
   * two channels.
   */
  private synchronized CommunicationChannelImpl find(SystemOverview.SystemLink link) {
    return channels.stream()
            .filter(channel -> channel.systemLink().equals(link))
            .map(CommunicationChannelImpl.class::cast)
            .findAny()
            .orElseGet(() -> create(link));
  }

  private CommunicationChannelImpl create(SystemOverview.SystemLink link) {
    var channel = new CommunicationChannelImpl(link);
    channels.add(channel);
    return channel;
  }

  public synchronized void clear() {
    channels.clear();
  }

  @Override
  public synchronized String toString() {
    return channels.toString();
  }

}
