/*
 * Holds one recipient's id, event id, name, budget, target gift count and optional photo. Each
 * constructor fills a different subset of these fields and leaves the rest at Java defaults.
 */
package bralalin.gifttracker;

public class Recipient {
	private byte[] photo;
	public long budget;
	public long id;
	public long eventId;
	public String name;
	public int targetGiftCount;

	/**
	 * Budget and target count stay 0 with this constructor.
	 */
	Recipient(long id, long evID, String name) {
		this.id = id;
		this.eventId = evID;
		this.name = name;
	}

	/**
	 * The id stays 0 until setId is called.
	 */
	public Recipient(long evID, String name, long budget, int targetGiftCount) {
		this.eventId = evID;
		this.name = name;
		this.budget = budget;
		this.targetGiftCount = targetGiftCount;
	}
	
	/**
	 * Only id, name, budget and target count are stored. eventId stays 0.
	 */
	public Recipient(long id, String name, long budget, int targetGiftCount, int getInt, int spent) {
		this.id = id;
		this.name = name;
		this.budget = budget;
		this.targetGiftCount = targetGiftCount;
	}

	public long getBudget() {
		return budget;
	}
	public long getEventId() {
		return eventId;
	}
	public int getTargetGiftCount() {
		return targetGiftCount;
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
	 * A null or empty blob is stored as null, so getPhoto returns null whenever there is no photo.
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
