// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbUpdate {
	private String collection;
	private String id;
	private Object any;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getAny() {
		return any;
	}

	public void setAny(Object any) {
		this.any = any;
	}
}
