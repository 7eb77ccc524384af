// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbPutResponse {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
