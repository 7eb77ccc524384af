package fr.belmerix.gind.humantask.service;

import fr.belmerix.gind.humantask.GJaxbTask;

// Monitor that addTaskSync waits on until HumantaskNotifier hands it the rejected or finished task
public class Locker {

    private String subscriptionId = null;
    private GJaxbTask taskResponse = null;

    public String getSubscriptionId() {
	return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
	this.subscriptionId = subscriptionId;
    }

    public GJaxbTask getTaskResponse() {
	return taskResponse;
    }

    public void setTaskResponse(GJaxbTask taskResponse) {
	this.taskResponse = taskResponse;
    }
}
