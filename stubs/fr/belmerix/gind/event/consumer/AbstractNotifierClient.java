// Stand-in for the maker's WS-Notification consumer: a JAX-WS endpoint whose one-way Notify is handed to
// notify(GJaxbNotify); its subscriptions are kept in memory, where the storage stand-in reads them.
package fr.belmerix.gind.event.consumer;

import gind.notifier.data.GJaxbAndmessageContaining;
import gind.org.oasis_open.docs.wsn.b_2.GJaxbNotify;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.namespace.QName;

@WebService(name = "NotificationConsumer", targetNamespace = "http://docs.oasis-open.org/wsn/b-2")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public abstract class AbstractNotifierClient {
	public record Subscription(String consumer, QName topic, List<String> messages) {
	}

	private static final Map<String, Map<String, Subscription>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
	private final String address;

	public AbstractNotifierClient(String address) {
		this.address = address;
	}

	@WebMethod(operationName = "Notify")
	@Oneway
	public abstract void notify(GJaxbNotify notify);

	@WebMethod(exclude = true)
	public String subscribeOn(String producerAddress, QName topic, GJaxbAndmessageContaining filter, Object policy) {
		String id = UUID.randomUUID().toString();
		subscriptionsOn(producerAddress).put(id, new Subscription(address, topic, List.copyOf(filter.getMessage())));
		return id;
	}

	@WebMethod(exclude = true)
	public void unsubscribeOn(String producerAddress, String id) {
		subscriptionsOn(producerAddress).remove(id);
	}

	public static Map<String, Subscription> subscriptionsOn(String producerAddress) {
		return SUBSCRIPTIONS.computeIfAbsent(producerAddress, a -> new ConcurrentHashMap<>());
	}
}
