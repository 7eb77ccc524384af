// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbPut {
	private String collection;
	private Object any;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public Object getAny() {
		return any;
	}

	public void setAny(Object any) {
		this.any = any;
	}
}
