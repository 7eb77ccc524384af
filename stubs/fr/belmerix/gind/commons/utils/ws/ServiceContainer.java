// Stand-in for the maker's service container: builds the context from the command line,
// then initialises and starts HumantaskWebService and stops it when the process ends.
// Arguments: <port of the SOAP services> <notification port> <storage address>.
package fr.belmerix.gind.commons.utils.ws;

import fr.belmerix.gind.humantask.HumantaskWebService;

import java.util.HashMap;
import java.util.Map;

public class ServiceContainer {
	public static HumantaskWebService start(String[] args) throws Exception {
		Map<String, Object> context = new HashMap<>();
		context.put("notification-port", args[1]);
		context.put("storage-address", args[2]);
		HumantaskWebService service = new HumantaskWebService();
		service.setBaseAddress("http://localhost:" + args[0] + "/");
		service.onInit(context);
		service.start();
		return service;
	}

	public static void main(String[] args) throws Exception {
		HumantaskWebService service = start(args);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				service.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		Thread.currentThread().join();
	}
}
