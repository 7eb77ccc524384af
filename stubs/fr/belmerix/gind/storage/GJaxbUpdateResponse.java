// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbUpdateResponse {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
