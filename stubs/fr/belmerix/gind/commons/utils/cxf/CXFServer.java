// Stand-in for the maker's common library: a CXF endpoint that is started and stopped on demand.
package fr.belmerix.gind.commons.utils.cxf;

import org.apache.cxf.endpoint.Server;

public class CXFServer {
	private final Server server;

	public CXFServer(Server server) {
		this.server = server;
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop();
	}
}
