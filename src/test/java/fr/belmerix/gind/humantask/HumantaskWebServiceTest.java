/*
 * Runs the humantask service once for the whole class through ServiceContainer.start, then drives
 * each SOAP operation through the generated Humantask proxy and checks the answers. Small helpers
 * build the request objects, so each test reads as a series of add, get, find, update and remove
 * calls. All tests share the one running service and what it has stored, so each test uses its own
 * uuids, and the to-do list test uses a user email that no other test adds tasks for. addTaskSync
 * runs on a second thread, because its answer only comes after another call updates the stored
 * task.
 */
package fr.belmerix.gind.humantask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.belmerix.gind.commons.utils.ws.ServiceContainer;
import fr.gind.emac.humantask.HumantaskCallBack_Service;
import fr.gind.emac.humantask.Humantask;
import fr.gind.emac.humantask.Humantask_Service;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Starts the service as the start command does and calls it as a SOAP client
class HumantaskWebServiceTest {
	/**
	 * Set in start and read in stop after the last test; static because the BeforeAll and AfterAll
	 * methods here are static.
	 */
	private static HumantaskWebService service;
	/**
	 * One proxy shared by every test and helper; addSyncThenUpdate also calls it from a second
	 * thread while the test thread keeps using it.
	 */
	private static Humantask humantask;

	/**
	 * After the SOAP port come the notification port and the storage address, in the order
	 * ServiceContainer.start reads them.
	 */
	@BeforeAll
	static void start() throws Exception {
		// The generated clients call the addresses of the WSDL, on port 9090
		service = ServiceContainer.start(new String[] { "9090", "9091", "http://localhost:9092/storage" });
		humantask = new Humantask_Service().getHumantaskSOAP();
	}

	@AfterAll
	static void stop() throws Exception {
		service.stop();
	}

	/**
	 * Only uuid and user email are set here, so a test sets any other field it needs on the
	 * returned task.
	 */
	private static GJaxbTask task(String uuid, String userEmail) {
		GJaxbTask task = new GJaxbTask();
		task.setUuid(uuid);
		task.setUserEmail(userEmail);
		return task;
	}

	/**
	 * The id returned is the one the service gives the task, which get, update and remove take;
	 * the uuid is the caller's own key, used by find.
	 */
	private static String add(String uuid, String userEmail) throws Exception {
		GJaxbAddTaskASync request = new GJaxbAddTaskASync();
		request.setTask(task(uuid, userEmail));
		return humantask.addTaskASync(request).getId();
	}

	private static GJaxbTask get(String id) throws Exception {
		GJaxbGetTask request = new GJaxbGetTask();
		request.setId(id);
		return humantask.getTask(request).getTask();
	}

	/**
	 * The lookup sends the uuid with a null email, and the tests expect a single task back, the
	 * one stored under that uuid.
	 */
	private static GJaxbTask find(String uuid) throws Exception {
		GJaxbFindTask request = new GJaxbFindTask();
		request.setTask(task(uuid, null));
		return humantask.findTask(request).getTask();
	}

	private static void update(String id, GJaxbTask task) throws Exception {
		GJaxbUpdateTask request = new GJaxbUpdateTask();
		request.setId(id);
		request.setTask(task);
		humantask.updateTask(request);
	}

	/**
	 * The test passes as long as invoke returns without a fault; nothing in the answer is checked.
	 */
	@Test
	void callbackIsAnswered() {
		// The callback answers an empty body, which a Dispatch takes and the generated proxy refuses
		new HumantaskCallBack_Service().createDispatch(HumantaskCallBack_Service.HumantaskCallBackSOAP, Source.class, Service.Mode.PAYLOAD).invoke(
				new StreamSource(new StringReader("<addTaskASyncCallBack xmlns=\"http://www.emac.gind.fr/humantask\"><task><uuid>callback-1</uuid></task></addTaskASyncCallBack>")));
	}

	@Test
	void addedTaskIsReadByItsId() throws Exception {
		String id = add("read-1", "ann@example.org");
		// Id and uuid are compared as one string, so a failure shows both at once.
		assertEquals(id + " read-1", get(id).getId() + " " + get(id).getUuid());
	}

	@Test
	void todoListHoldsTheUsersTasksWithAStoredReceptionDate() throws Exception {
		String first = add("todo-1", "bob@example.org");
		add("todo-2", "bob@example.org");
		add("todo-3", "eve@example.org");
		GJaxbGetTodoList request = new GJaxbGetTodoList();
		request.setUserEmail("bob@example.org");
		List<GJaxbTask> tasks = humantask.getTodoList(request).getTodoList().getTask();
		// Only bob's two tasks, in the order they were added; eve's task must not appear.
		assertEquals(List.of("todo-1", "todo-2"), tasks.stream().map(GJaxbTask::getUuid).toList());
		// The test never sets a reception date, so the service sets it on add, and the to-do list
		// must carry the same value that get reads.
		assertNotNull(tasks.get(0).getCreationOrReceptionDate());
		assertEquals(tasks.get(0).getCreationOrReceptionDate(), get(first).getCreationOrReceptionDate());
	}

	@Test
	void taskIsFoundUpdatedAndRemoved() throws Exception {
		// A first task of the same user is added so that find has to tell the two apart by uuid.
		add("find-1", "ann@example.org");
		String id = add("find-2", "ann@example.org");
		assertEquals(id, find("find-2").getId());
		// The changed task is built afresh with the same uuid and email rather than read back,
		// with only the acceptance set.
		GJaxbTask changed = task("find-2", "ann@example.org");
		changed.setAcceptance(GJaxbAcceptanceType.ACCEPT);
		update(id, changed);
		assertEquals(GJaxbAcceptanceType.ACCEPT, get(id).getAcceptance());
		GJaxbRemoveTask request = new GJaxbRemoveTask();
		request.setId(id);
		// removeTask answers the removed task, and afterwards get answers a null task rather than
		// a fault.
		assertEquals("find-2", humantask.removeTask(request).getTask().getUuid());
		assertNull(get(id));
	}

	/**
	 * Plays the user of a synchronous task: starts the blocking addTaskSync on its own thread,
	 * waits for the task to be stored, updates it with the given acceptance, achieved state and a
	 * message, and then returns the blocked call's answer or rethrows its failure.
	 */
	private static GJaxbAddTaskSyncResponse addSyncThenUpdate(String uuid, GJaxbAcceptanceType acceptance, GJaxbAchievedType achieved) throws Throwable {
		GJaxbAddTaskSync request = new GJaxbAddTaskSync();
		request.setTask(task(uuid, "cid@example.org"));
		Future<GJaxbAddTaskSyncResponse> answer = Executors.newSingleThreadExecutor().submit(() -> humantask.addTaskSync(request));
		GJaxbTask stored = null;
		// Polls find every 200 ms, at most 50 times (about 10 s), until the added task is stored;
		// if it never appears, stored is still null when the loop ends.
		for (int tries = 0; stored == null && tries < 50; tries++) {
			Thread.sleep(200);
			stored = find(uuid);
		}
		Thread.sleep(500);
		stored.setAcceptance(acceptance);
		stored.setAchieved(achieved);
		stored.setErrorOrRejectMessage("message of " + uuid);
		update(stored.getId(), stored);
		try {
			// Waits at most 20 s for the blocked call; a timeout fails the test. A failure inside
			// the call arrives wrapped in ExecutionException, and rethrowing its cause lets
			// callers assert on the WebServiceException itself.
			return answer.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw e.getCause();
		}
	}

	@Test
	void addTaskSyncAnswersTheFinishedTask() throws Throwable {
		GJaxbAddTaskSyncResponse response = addSyncThenUpdate("sync-1", GJaxbAcceptanceType.ACCEPT, GJaxbAchievedType.DONE);
		// The answer carries the finished task, with the same id that the response gives for the
		// added task.
		assertEquals(GJaxbAchievedType.DONE, response.getResponse().getTask().getAchieved());
		assertEquals(response.getId(), response.getResponse().getTask().getId());
	}

	/**
	 * On a reject, the fault's message ends with the reject message that the update wrote into the
	 * task.
	 */
	@Test
	void addTaskSyncFaultsOnRejectOrMissingUuid() {
		// FaultMessage carries no fault detail: the client sees the fault string in a WebServiceException
		assertTrue(assertThrows(WebServiceException.class, () -> addSyncThenUpdate("sync-2", GJaxbAcceptanceType.REJECT, null)).getMessage().endsWith("message of sync-2"));
		// A task without a uuid is refused at once with no update needed, so this call can run on
		// the test thread.
		GJaxbAddTaskSync request = new GJaxbAddTaskSync();
		request.setTask(task(null, "cid@example.org"));
		assertTrue(assertThrows(WebServiceException.class, () -> humantask.addTaskSync(request)).getMessage().endsWith("uuid of task cannot be null!!!"));
	}
}
