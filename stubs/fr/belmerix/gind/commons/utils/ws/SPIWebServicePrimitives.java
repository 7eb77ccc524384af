// Stand-in for the base class that the maker's service container provides: it publishes each
// registered implementation with CXF at the container's base address plus its name.
package fr.belmerix.gind.commons.utils.ws;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.ws.Endpoint;

public class SPIWebServicePrimitives {
	private final Map<String, Object> implementations = new LinkedHashMap<>();
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private String baseAddress = null;

	public void setBaseAddress(String baseAddress) {
		this.baseAddress = baseAddress;
	}

	public void registerWSImplementation(String name, Object implementation) {
		implementations.put(name, implementation);
	}

	public void start() throws Exception {
		implementations.forEach((name, implementation) -> endpoints.put(name, Endpoint.publish(baseAddress + name, implementation)));
	}

	public void stop() throws Exception {
		endpoints.values().forEach(Endpoint::stop);
		endpoints.clear();
	}
}
