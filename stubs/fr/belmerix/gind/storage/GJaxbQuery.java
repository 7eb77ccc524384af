// Stand-in: a message of the storage service.
package fr.belmerix.gind.storage;

public class GJaxbQuery {
	private String collection;
	private String query;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
}
