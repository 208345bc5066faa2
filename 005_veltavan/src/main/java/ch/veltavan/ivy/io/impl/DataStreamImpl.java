/*
 * Record implementation of DataStream, built through the fluent Builder returned by create(). The
 * builder collects name, content type and a content supplier, and toDataStream copies them into a
 * new record. openStream does not hold bytes itself but delegates to the stored supplier each time
 * it is called.
 */
package ch.veltavan.ivy.io.impl;

import ch.veltavan.ivy.io.DataStream;

import java.io.InputStream;
import java.util.function.Supplier;

public record DataStreamImpl(String name, String contentType, Supplier<InputStream> contentSupplier)
        implements DataStream {

  private static class BuilderImpl implements Builder {
    private String name;
    private String contentType;
    private Supplier<InputStream> content;

    @Override
    public BuilderImpl name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public BuilderImpl contentType(String contentType) {
      this.contentType = contentType;
      return this;
    }

    @Override
    public BuilderImpl content(Supplier<InputStream> content) {
      this.content = content;
      return this;
    }

    @Override
    public DataStream toDataStream() {
      // No checks are made here, so fields never set are passed to the record as null; if content
      // was never set, openStream fails with a NullPointerException.
      return new DataStreamImpl(name, contentType, content);
    }
  }

  public interface Builder {
    Builder name(String name);

    Builder contentType(String contentType);

    Builder content(Supplier<InputStream> content);

    DataStream toDataStream();
  }

  @Override
  public InputStream openStream() {
    // The supplier runs on every call, so whether repeated calls yield separate streams depends
    // entirely on the supplier given to the builder.
    return contentSupplier.get();
  }

  public static Builder create() {
    return new BuilderImpl();
  }
}
