/*
 * Routes CXF's HTTP conduit configuration hook to per-thread feature lists, so conduits created on
 * a thread are configured by the features that thread registered. install puts one shared instance
 * on the bus, setFeatures stores the calling thread's list, and configure, called by CXF for each
 * new conduit, passes the conduit to every listed feature that also implements
 * HTTPConduitConfigurer.
 */
package ch.veltavan.ivy.webservice.exec.cxf.extension;

import ch.veltavan.ivy.webservice.exec.feature.WebServiceClientFeature;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.Bus;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transport.http.HTTPConduitConfigurer;

public class ThreadLocalHttpClientConduitConfigurer implements HTTPConduitConfigurer
{
	/**
	 * Each thread starts with its own empty list, so configure does nothing on a thread that never
	 * called setFeatures.
	 */
	private final ThreadLocal<List<WebServiceClientFeature>> features = ThreadLocal.withInitial(ArrayList::new);

	public static ThreadLocalHttpClientConduitConfigurer install(Bus bus)
	{
		HTTPConduitConfigurer configurer = bus.getExtension(HTTPConduitConfigurer.class);
		// An instance already on the bus is reused, because a new one would bring a fresh
		// ThreadLocal and lose the lists other threads stored.
		if (!(configurer instanceof ThreadLocalHttpClientConduitConfigurer))
		{
			configurer = new ThreadLocalHttpClientConduitConfigurer();
			bus.setExtension(configurer, HTTPConduitConfigurer.class);
		}
		return (ThreadLocalHttpClientConduitConfigurer) configurer;
	}

	@Override
	public void configure(String name, String address, HTTPConduit newConduit)
	{
		this.features.get().stream()
			.filter(feature -> HTTPConduitConfigurer.class.isAssignableFrom(feature.getClass()))
			.map(feature -> (HTTPConduitConfigurer) feature)
			.forEach(feature -> feature.configure(name, address, newConduit));
	}

	/**
	 * Replaces the calling thread's list rather than appending, and must run on the same thread
	 * that later creates the conduit.
	 */
	public void setFeatures(List<WebServiceClientFeature> threadFeatures)
	{
		this.features.set(threadFeatures);
	}
}
