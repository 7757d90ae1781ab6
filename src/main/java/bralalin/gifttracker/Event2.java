package bralalin.gifttracker;

/**
 * Each constructor fills a different subset of fields; the rest keep 0 or null.
 */
public class Event2 {
	private byte[] photo;
	public long date;
	public long id;
	public long eventId;
	public String name;
	public int count;

	Event2(long id, long evID, String name) {
		this.id = id;
		this.eventId = evID;
		this.name = name;
	}

	public Event2(long evID, String name, long date, int count) {
		this.eventId = evID;
		this.name = name;
		this.date = date;
		this.count = count;
	}
	
	public Event2(long id, String name, long date, int count, int getInt, int spent) {
		this.id = id;
		this.name = name;
		this.date = date;
		this.count = count;
	}

	public long getDate() {
		return date;
	}
	public long getEventId() {
		return eventId;
	}
	public int getCount() {
		return count;
	}
	public long getId() {
		return id;
	}
	public byte[] getPhoto() {
		return photo;
	}
	public String getName() {
		return name;
	}
	public void setId(long id) {
		this.id = id;	
	}
	
	/**
	 * A null or empty blob both become null, so getPhoto callers need only a null check.
	 */
	public void setPhoto(byte[] blob) {
		if(blob != null && blob.length != 0){
			this.photo = blob;
		}
		else {
			this.photo = null;
		}
		
	}

}
