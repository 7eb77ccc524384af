/*
 * Implements the humantask SOAP service on top of a remote storage service, keeping every task in
 * its "humantask" collection. Writes marshal the task to JSON and wrap it as CDATA in a gind:json
 * element; reads parse the stored record text as a BSON document, take its "_id" and "task" fields
 * and unmarshal the task with JSONJAXBContext. addTaskSync also subscribes, through the shared
 * HumantaskNotifier, to storage update events for the task and blocks the request thread until the
 * task reaches a final state. Every operation turns any exception into a FaultMessage.
 */
package fr.belmerix.gind.humantask.service;

import fr.belmerix.gind.commons.utils.cxf.CXFServer;
import fr.belmerix.gind.commons.utils.jaxb.JSONJAXBContext;
import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.commons.utils.xml.XMLPrettyPrinter;
import fr.belmerix.gind.humantask.GJaxbAcceptanceType;
import fr.belmerix.gind.humantask.GJaxbAchievedType;
import fr.belmerix.gind.humantask.GJaxbAddTaskASync;
import fr.belmerix.gind.humantask.GJaxbAddTaskASyncResponse;
import fr.belmerix.gind.humantask.GJaxbAddTaskSync;
import fr.belmerix.gind.humantask.GJaxbAddTaskSyncResponse;
import fr.belmerix.gind.humantask.GJaxbFindTask;
import fr.belmerix.gind.humantask.GJaxbFindTaskResponse;
import fr.belmerix.gind.humantask.GJaxbGetTask;
import fr.belmerix.gind.humantask.GJaxbGetTaskResponse;
import fr.belmerix.gind.humantask.GJaxbGetTodoList;
import fr.belmerix.gind.humantask.GJaxbGetTodoListResponse;
import fr.belmerix.gind.humantask.GJaxbRemoveTask;
import fr.belmerix.gind.humantask.GJaxbRemoveTaskResponse;
import fr.belmerix.gind.humantask.GJaxbTask;
import fr.belmerix.gind.humantask.GJaxbTodoList;
import fr.belmerix.gind.humantask.GJaxbUpdateTask;
import fr.belmerix.gind.humantask.GJaxbUpdateTaskResponse;
import fr.belmerix.gind.humantask.ObjectFactory;
import fr.belmerix.gind.storage.GJaxbGet;
import fr.belmerix.gind.storage.GJaxbGetResponse;
import fr.belmerix.gind.storage.GJaxbPut;
import fr.belmerix.gind.storage.GJaxbPutResponse;
import fr.belmerix.gind.storage.GJaxbQuery;
import fr.belmerix.gind.storage.GJaxbQueryResponse;
import fr.belmerix.gind.storage.GJaxbRemove;
import fr.belmerix.gind.storage.GJaxbRemoveResponse;
import fr.belmerix.gind.storage.GJaxbUpdate;
import fr.belmerix.gind.storage.GJaxbUpdateResponse;
import fr.belmerix.gind.storage.client.StorageClient;
import fr.gind.emac.humantask.FaultMessage;
import fr.gind.emac.humantask.Humantask;

import gind.notifier.data.GJaxbAndmessageContaining;

import java.io.ByteArrayInputStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebService;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import org.bson.Document;
import org.w3c.dom.Element;

@WebService(serviceName = "humantask", portName = "humantaskSOAP", targetNamespace = "http://www.emac.gind.fr/humantask", wsdlLocation = "classpath:wsdl/humantask.wsdl", endpointInterface = "fr.gind.emac.humantask.Humantask")
public class HumantaskSOAPImpl implements Humantask {

    // Static
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------
    static {
	// Inject my own classes inside the read objects (to have setters ...)
	try {
	    JSONJAXBContext.getInstance().addOtherObjectFactory(new Class[] { ObjectFactory.class });
	} catch (Exception e) {
	    // A registration failure aborts class initialization, so the endpoint cannot be created
	    // without the factory in place.
	    throw new RuntimeException(e);
	}
    }

    private static final Logger LOG = Logger.getLogger(HumantaskSOAPImpl.class.getName());

    // Properties and constants
    // ------------------------------------------------------------------------------------------------------------------------------------------------------------

    private String storageClientAddress = null;
    private StorageClient client = null;
    private String clientAddress = null;

    /**
     * Shared with the notifier endpoint: addTaskSync registers its lockers here and subscribes
     * through it, so both sides see the same lockers map.
     */
    private HumantaskNotifier notifierClient = null;
    private CXFServer notifierClientServer = null;

    // Public operations
    // --------------------------------------------------------------------------------------------------------------------------------------------------------------

    public HumantaskSOAPImpl(Map<String, Object> context, HumantaskNotifier notifierClient) {
	// The context must map "storage-address" to a String; the same address with
	// "_subscriptionService" appended is where addTaskSync subscribes.
	this.storageClientAddress = (String) context.get("storage-address");
	this.client = new StorageClient(this.storageClientAddress);

	this.notifierClient = notifierClient;
    }

    /**
     * Stores the task and returns the storage id at once, without waiting for any feedback on it.
     */
    public GJaxbAddTaskASyncResponse addTaskASync(GJaxbAddTaskASync parameters) throws FaultMessage {
	LOG.info("Executing operation addTaskASync");
	System.out.println(parameters);

	try {
	    // ----- store the task
	    GJaxbPut putRequest = new GJaxbPut();
	    putRequest.setCollection("humantask");
	    // Closing "]]>" sequences in the JSON are split across two CDATA sections so they cannot
	    // end the section early: a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, whose text content
	    // is again a]]>b.
	    String document = "<gind:json xmlns:gind=\"http://www.emac.gind.fr/json\"><![CDATA[" + JSONJAXBContext.getInstance().marshallAnyElement(parameters.getTask()).replace("]]>", "]]]]><![CDATA[>") + "]]></gind:json>";
	    // The wrapper is parsed from its UTF-8 bytes and its root element becomes the put payload.
	    putRequest.setAny(DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8"))).getDocumentElement());
	    GJaxbPutResponse putResponse = client.put(putRequest);

	    GJaxbAddTaskASyncResponse _return = new GJaxbAddTaskASyncResponse();
	    _return.setId(putResponse.getId());
	    return _return;
	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    /**
     * Stores the task, then waits until a storage update event reports it rejected, done or in
     * error, and answers with that final task or a fault.
     */
    public GJaxbAddTaskSyncResponse addTaskSync(GJaxbAddTaskSync parameters) throws FaultMessage {
	LOG.info("Executing operation addTask");
	System.out.println(parameters);
	try {
	    GJaxbAddTaskSyncResponse _return = null;

	    // ----- store the task
	    GJaxbPut putRequest = new GJaxbPut();
	    putRequest.setCollection("humantask");
	    String document = "<gind:json xmlns:gind=\"http://www.emac.gind.fr/json\"><![CDATA[" + JSONJAXBContext.getInstance().marshallAnyElement(parameters.getTask()).replace("]]>", "]]]]><![CDATA[>") + "]]></gind:json>";
	    putRequest.setAny(DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8"))).getDocumentElement());
	    GJaxbPutResponse putResponse = client.put(putRequest);

	    _return = new GJaxbAddTaskSyncResponse();
	    _return.setId(putResponse.getId());

	    // ----------- add a subscription on the just put elements
	    // --> add receiving interface
	    if (parameters.getTask().getUuid() == null || parameters.getTask().getUuid().isEmpty()) {
		throw new Exception("uuid of task cannot be null!!!");
	    }
	    GJaxbAndmessageContaining andmessageContaining = new GJaxbAndmessageContaining();
	    // Two literal JSON fragments, for example "uuid" : "t-1" and "userEmail" : "<email>", form
	    // the message filter passed with the subscription.
	    andmessageContaining.getMessage().add("\"uuid\" : \"" + parameters.getTask().getUuid() + "\"");
	    andmessageContaining.getMessage().add("\"userEmail\" : \"" + parameters.getTask().getUserEmail() + "\"");

	    // ----------- add a subscription for getting feedback on the task
	    // --> add receiving interface
	    Locker locker = new Locker();
	    // The locker is registered before subscribing, so a final update delivered right after the
	    // subscription is set up already finds it.
	    this.notifierClient.addLocker(parameters.getTask().getUuid(), locker);

	    // Subscribes to updateDocumentTopic at the storage address plus "_subscriptionService",
	    // for example storage becomes storage_subscriptionService.
	    String subscriptionId = this.notifierClient.subscribeOn(this.storageClientAddress + "_subscriptionService", new QName("http://www.emac.gind.fr/EventType", "updateDocumentTopic"),
		    andmessageContaining, null);
	    locker.setSubscriptionId(subscriptionId);
	    // The loop guards against spurious wake-ups and against a response that arrived before
	    // this thread took the monitor; wait has no timeout, so the request thread blocks until a
	    // final update comes, and an interrupt ends up as a FaultMessage.
	    synchronized (locker) {
		System.out.println("sleep!!!!!");
		while (locker.getTaskResponse() == null) {
		    locker.wait();
		}
		System.out.println("COOLLL!!! wake up");
	    }

	    // Stop client side
	    this.notifierClient.unsubscribeOn(this.storageClientAddress + "_subscriptionService", locker.getSubscriptionId());

	    // A REJECT or ERROR outcome becomes a fault carrying the task's message, which the catch
	    // below wraps again in a new FaultMessage; DONE falls through to a normal response.
	    if (locker.getTaskResponse().getAcceptance() == GJaxbAcceptanceType.REJECT || locker.getTaskResponse().getAchieved() == GJaxbAchievedType.ERROR) {
		throw new FaultMessage(locker.getTaskResponse().getErrorOrRejectMessage());
	    }
	    _return.setResponse(new GJaxbAddTaskSyncResponse.Response());
	    _return.getResponse().setTask(locker.getTaskResponse());
	    // The notified task gets the storage id from the put, so the caller can address it later
	    // with getTask, updateTask or removeTask.
	    _return.getResponse().getTask().setId(putResponse.getId());
	    return _return;

	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    /**
     * Looks up one record by storage id; when storage returns nothing, the response carries no
     * task.
     */
    public GJaxbGetTaskResponse getTask(GJaxbGetTask parameters) throws FaultMessage {
	LOG.info("Executing operation getTask");
	System.out.println(parameters);
	try {
	    GJaxbGetTaskResponse _return = new GJaxbGetTaskResponse();

	    GJaxbGet query = new GJaxbGet();
	    query.setCollection("humantask");
	    query.setId(parameters.getId());

	    GJaxbGetResponse queryResponse = client.get(query);

	    if (queryResponse.getAny() != null) {
		Element result = (Element) queryResponse.getAny();
		String buffer = result.getTextContent();
		// The record text is JSON holding "_id" and the task under "task"; the task subdocument is
		// re-wrapped under a "task" key before unmarshalling, so {"_id": ..., "task": {"uuid":
		// "t-1"}} yields { "task" : {"uuid": "t-1"} }.
		Document doc = Document.parse(buffer);
		String taskId = doc.get("_id").toString();
		String jsonTask = ((Document) doc.get("task")).toJson();
		GJaxbTask taskToGet = (GJaxbTask) JSONJAXBContext.getInstance().unmarshall("{ \"task\" : " + jsonTask + " }", GJaxbTask.class);
		System.out.println("result: \n" + XMLPrettyPrinter.print(result));
		taskToGet.setId(taskId);
		_return.setTask(taskToGet);
	    }
	    return _return;
	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    public GJaxbGetTodoListResponse getTodoList(GJaxbGetTodoList parameters) throws FaultMessage {
	LOG.info("Executing operation getTodoList");
	System.out.println(parameters);
	try {
	    GJaxbGetTodoListResponse _return = new GJaxbGetTodoListResponse();

	    GJaxbQuery query = new GJaxbQuery();
	    query.setCollection("humantask");
	    // The email is escaped so quotes or backslashes in it stay inside the JSON string of the
	    // query.
	    query.setQuery("{\n" + "   \"task.userEmail\" : \"" + escapeJsonString(parameters.getUserEmail()) + "\",\n" + "}");

	    GJaxbQueryResponse queryResponse = client.query(query);

	    if (queryResponse.getAny() != null && !queryResponse.getAny().isEmpty()) {
		GJaxbTodoList todoList = new GJaxbTodoList();
		todoList.setUserEmail(parameters.getUserEmail());
		for (Object item : queryResponse.getAny()) {
		    Element result = (Element) item;
		    String buffer = result.getTextContent();
		    Document doc = Document.parse(buffer);
		    String taskId = doc.get("_id").toString();
		    String jsonTask = ((Document) doc.get("task")).toJson();
		    GJaxbTask task = (GJaxbTask) JSONJAXBContext.getInstance().unmarshall("{ \"task\" : " + jsonTask + " }", GJaxbTask.class);
		    task.setId(taskId);
		    // A task listed without a creation date gets the current time, and the change is
		    // written back through updateTask so later listings return the same date.
		    if (task.getCreationOrReceptionDate() == null) {
			task.setCreationOrReceptionDate(DatatypeFactory.newInstance().newXMLGregorianCalendar((GregorianCalendar) GregorianCalendar.getInstance()));
			// ----------- update the task on database
			GJaxbUpdateTask request = new GJaxbUpdateTask();
			request.setTask(task);
			request.setId(taskId);
			updateTask(request);
		    }
		    System.out.println("result: \n" + XMLPrettyPrinter.print(result));
		    todoList.getTask().add(task);
		}
		_return.setTodoList(todoList);
	    }
	    return _return;
	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    /**
     * Removes the record by storage id and returns the task that storage reports as removed,
     * without setting its id; with nothing returned, the response carries no task.
     */
    public GJaxbRemoveTaskResponse removeTask(GJaxbRemoveTask parameters) throws FaultMessage {
	LOG.info("Executing operation removeTask");
	System.out.println(parameters);
	try {
	    GJaxbRemoveTaskResponse _return = new GJaxbRemoveTaskResponse();

	    GJaxbRemove query = new GJaxbRemove();
	    query.setCollection("humantask");
	    query.setId(parameters.getId());
	    GJaxbRemoveResponse queryResponse = client.remove(query);

	    if (queryResponse.getAny() != null) {
		Element result = (Element) queryResponse.getAny();
		String buffer = result.getTextContent();
		Document doc = Document.parse(buffer);
		doc.get("_id").toString();
		String jsonTask = ((Document) doc.get("task")).toJson();
		GJaxbTask taskToRemove = (GJaxbTask) JSONJAXBContext.getInstance().unmarshall("{ \"task\" : " + jsonTask + " }", GJaxbTask.class);
		System.out.println("result: \n" + XMLPrettyPrinter.print(result));
		_return.setTask(taskToRemove);
	    }
	    return _return;
	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    /**
     * Replaces the stored record for the given id with the task marshalled in the same gind:json
     * CDATA form as on insert, and returns the id storage reports.
     */
    public GJaxbUpdateTaskResponse updateTask(GJaxbUpdateTask parameters) throws FaultMessage {
	LOG.info("Executing operation updateTask");
	System.out.println(parameters);
	try {
	    GJaxbUpdateTaskResponse _return = new GJaxbUpdateTaskResponse();
	    GJaxbUpdate update = new GJaxbUpdate();
	    update.setCollection("humantask");
	    update.setId(parameters.getId());
	    String document = "<gind:json xmlns:gind=\"http://www.emac.gind.fr/json\"><![CDATA[" + JSONJAXBContext.getInstance().marshallAnyElement(parameters.getTask()).replace("]]>", "]]]]><![CDATA[>") + "]]></gind:json>";
	    System.out.println("document: \n" + document);
	    org.w3c.dom.Document doc = DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
	    update.setAny(doc.getDocumentElement());
	    GJaxbUpdateResponse queryResponse = client.update(update);
	    _return.setId(queryResponse.getId());
	    return _return;
	} catch (Exception e) {
	    e.printStackTrace();
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    /**
     * Finds a task by uuid only; when the uuid is null the query is the empty object {}, and in
     * every case only the first record returned is used.
     */
    public GJaxbFindTaskResponse findTask(GJaxbFindTask parameters) throws FaultMessage {
	System.out.println(parameters);
	try {
	    GJaxbFindTaskResponse _return = new GJaxbFindTaskResponse();
	    GJaxbQuery query = new GJaxbQuery();
	    query.setCollection("humantask");
	    StringBuffer queryS = new StringBuffer();
	    queryS.append("{\n");
	    if (parameters.getTask().getUuid() != null) {
		queryS.append("   \"task.uuid\" : \"" + escapeJsonString(parameters.getTask().getUuid()) + "\"\n");
	    }
	    queryS.append("}");
	    query.setQuery(queryS.toString());
	    GJaxbQueryResponse queryResponse = client.query(query);
	    if (queryResponse.getAny() != null && !queryResponse.getAny().isEmpty()) {
		Element result = (Element) queryResponse.getAny().get(0);
		String buffer = result.getTextContent();
		Document doc = Document.parse(buffer);
		String taskId = doc.get("_id").toString();
		String jsonTask = ((Document) doc.get("task")).toJson();
		GJaxbTask task = (GJaxbTask) JSONJAXBContext.getInstance().unmarshall("{ \"task\" : " + jsonTask + " }", GJaxbTask.class);
		System.out.println("result: \n" + XMLPrettyPrinter.print(result));
		task.setId(taskId);
		_return.setTask(task);
	    }
	    return _return;
	} catch (Exception e) {
	    LOG.log(Level.SEVERE, e.getMessage(), e);
	    throw new FaultMessage(e.getMessage(), e);
	}
    }

    // Escapes a value so it stays inside a JSON string literal of a query
    private static String escapeJsonString(String value) {
	// Null passes through unchanged, and string concatenation then writes it as the text null.
	if (value == null) {
	    return null;
	}
	// Backslashes are doubled before quotes are escaped, so the backslash added before each quote
	// is not doubled again: a"b\c becomes a\"b\\c.
	return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

}
