/*
 * Renders the current thread's call stack, including reflection frames, as text with one frame per
 * line, after dropping a chosen number of top frames.
 */
package ch.veltavan.ivy.db.internal;

import ch.veltavan.api.API;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;

public class CallStack {

  @Override
  public String toString() {
    // Passing 1 drops the frame of toString itself.
    return toStringRemoveTopFrames(1);
  }

  public String toStringRemoveTopFrames(int removeTopFrames) {
    // Negative counts are rejected.
    API.checkParameterLowerBorder(removeTopFrames, "removeTopFrames", 0);
    // The +1 also drops toStringRemoveTopFrames, the first frame the walker reports.
    return StackWalker
            .getInstance(StackWalker.Option.SHOW_REFLECT_FRAMES)
            .walk(frames -> walk(frames, removeTopFrames+1));
  }

  private String walk(Stream<StackWalker.StackFrame> frames, int removeTopFrames) {
    // dropWhile decrements before comparing, so a start of 2 drops two frames (values 1 and 0) and
    // keeps everything from the third (value -1).
    var counter = new MutableInt(removeTopFrames);
    return frames
            .dropWhile(frame -> counter.decrementAndGet() >= 0)
            .map(Object::toString)
            .collect(Collectors.joining("\n"));
  }

}
