/*
 * Sets up a human-task web service: onInit builds a notifier listening on the configured
 * notification port, exposes it through its own CXF server, and registers two SOAP implementations
 * under fixed names. The main implementation shares that notifier, and start and stop drive the
 * inherited service lifecycle plus the notifier server, so onInit must run first.
 */
package fr.belmerix.gind.humantask;

import fr.belmerix.gind.commons.utils.cxf.CXFServer;
import fr.belmerix.gind.commons.utils.cxf.CXFServerHelper;
import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.commons.utils.ws.SPIWebServicePrimitives;
import fr.belmerix.gind.event.consumer.AbstractNotifierClient;
import fr.belmerix.gind.humantask.service.HumantaskCallBackSOAPImpl;
import fr.belmerix.gind.humantask.service.HumantaskNotifier;
import fr.belmerix.gind.humantask.service.HumantaskSOAPImpl;

import java.util.Map;

import javax.xml.bind.JAXBContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HumantaskWebService extends SPIWebServicePrimitives {
	private static final Logger LOG = LoggerFactory.getLogger(HumantaskWebService.class.getName());

	private HumantaskSOAPImpl ht = null;
	private HumantaskCallBackSOAPImpl htcallback = null;
	private CXFServer notifierClientServer = null;

	public void onInit(Map<String, Object> context) {
		try {
			// The context value is concatenated as is, so a missing notification-port key puts the
			// text "null" into the address.
			String clientAddress = "http://0.0.0.0:" + context.get("notification-port") + "/humanTaskNotificationService";
			HumantaskNotifier notifierClient = new HumantaskNotifier(clientAddress);
			notifierClientServer = CXFServerHelper.getService(clientAddress, AbstractNotifierClient.class, notifierClient, new JAXBContext[] {});

			ht = new HumantaskSOAPImpl(context, notifierClient);
			htcallback = new HumantaskCallBackSOAPImpl(context);

			registerWSImplementation("humantask", ht);
			registerWSImplementation("humantaskCallBack", htcallback);
		} catch (Exception e) {
			// Checked failures are rethrown unchecked because onInit declares no exceptions.
			throw new UncheckedException(e);
		}
	}

	@Override
	public void start() throws Exception {
		super.start();
		notifierClientServer.start();
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		// Stops in the same order as start: the inherited service first, then the notifier server.
		notifierClientServer.stop();
	}

}
