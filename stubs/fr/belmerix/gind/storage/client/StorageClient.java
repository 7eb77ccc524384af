// Stand-in for the maker's storage service and its client, in memory: clients of one address share a store
// of JSON documents. An update notifies the matching subscriptions made on <address>_subscriptionService.
package fr.belmerix.gind.storage.client;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.event.consumer.AbstractNotifierClient;
import fr.belmerix.gind.storage.*;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.w3c.dom.Element;

public class StorageClient {
	private static final String WSN = "http://docs.oasis-open.org/wsn/b-2";
	private static final String EVENT = "http://www.emac.gind.fr/EventType";
	private static final Map<String, Map<String, Map<String, Document>>> STORES = new ConcurrentHashMap<>();

	private final String address;
	private final Map<String, Map<String, Document>> store;

	public StorageClient(String address) {
		this.address = address;
		this.store = STORES.computeIfAbsent(address, a -> new ConcurrentHashMap<>());
	}

	public GJaxbPutResponse put(GJaxbPut request) {
		Document document = Document.parse(((Element) request.getAny()).getTextContent());
		ObjectId id = new ObjectId();
		document.put("_id", id);
		collection(request.getCollection()).put(id.toHexString(), document);
		GJaxbPutResponse response = new GJaxbPutResponse();
		response.setId(id.toHexString());
		return response;
	}

	public GJaxbGetResponse get(GJaxbGet request) throws Exception {
		GJaxbGetResponse response = new GJaxbGetResponse();
		response.setAny(json(collection(request.getCollection()).get(request.getId())));
		return response;
	}

	public GJaxbQueryResponse query(GJaxbQuery request) throws Exception {
		Document query = Document.parse(request.getQuery());
		GJaxbQueryResponse response = new GJaxbQueryResponse();
		Map<String, Document> collection = collection(request.getCollection());
		synchronized (collection) {
			for (Document document : collection.values()) {
				if (query.keySet().stream().allMatch(path -> Objects.equals(query.get(path), valueAt(document, path)))) {
					response.getAny().add(json(document));
				}
			}
		}
		return response;
	}

	public GJaxbRemoveResponse remove(GJaxbRemove request) throws Exception {
		GJaxbRemoveResponse response = new GJaxbRemoveResponse();
		response.setAny(json(collection(request.getCollection()).remove(request.getId())));
		return response;
	}

	public GJaxbUpdateResponse update(GJaxbUpdate request) throws Exception {
		Element json = (Element) request.getAny();
		Document document = Document.parse(json.getTextContent());
		document.put("_id", new ObjectId(request.getId()));
		if (collection(request.getCollection()).replace(request.getId(), document) != null) {
			for (AbstractNotifierClient.Subscription subscription : AbstractNotifierClient.subscriptionsOn(address + "_subscriptionService").values()) {
				if (subscription.topic().equals(new QName(EVENT, "updateDocumentTopic")) && subscription.messages().stream().allMatch(json.getTextContent()::contains)) {
					send(json, subscription.consumer());
				}
			}
		}
		GJaxbUpdateResponse response = new GJaxbUpdateResponse();
		response.setId(request.getId());
		return response;
	}

	private Map<String, Document> collection(String name) {
		return store.computeIfAbsent(name, n -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	private static Object valueAt(Object value, String path) {
		for (String key : path.split("\\.")) {
			value = value instanceof Document ? ((Document) value).get(key) : null;
		}
		return value;
	}

	private static org.w3c.dom.Document newDocument() throws Exception {
		return DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().newDocument();
	}

	// The document as a gind:json element, null when there is none
	private static Element json(Document document) throws Exception {
		if (document == null) {
			return null;
		}
		Element json = newDocument().createElementNS("http://www.emac.gind.fr/json", "gind:json");
		json.setTextContent(document.toJson());
		return json;
	}

	// Notify / NotificationMessage / Message / updateDocumentEvent / document / the gind:json element
	private static void send(Element json, String consumer) throws Exception {
		org.w3c.dom.Document dom = newDocument();
		dom.appendChild(dom.createElementNS(WSN, "wsnt:Notify")).appendChild(dom.createElementNS(WSN, "wsnt:NotificationMessage"))
				.appendChild(dom.createElementNS(WSN, "wsnt:Message")).appendChild(dom.createElementNS(EVENT, "evt:updateDocumentEvent"))
				.appendChild(dom.createElementNS(EVENT, "evt:document")).appendChild(dom.importNode(json, true));
		QName port = new QName(WSN, "NotificationConsumer");
		Service service = Service.create(new QName(WSN, "NotificationConsumerService"));
		// A consumer bound on all interfaces is reached on this machine
		service.addPort(port, SOAPBinding.SOAP11HTTP_BINDING, consumer.replace("//0.0.0.0:", "//localhost:"));
		service.createDispatch(port, Source.class, Service.Mode.PAYLOAD).invokeOneWay(new DOMSource(dom));
	}
}
