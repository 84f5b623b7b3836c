/*
 * Holds one ad's id, picture and link as strings and can be written with Java serialization;
 * serialVersionUID stays fixed at 1 so saved copies read back while the fields are unchanged.
 */
package com.solvemex.gamesdk.entity;

import java.io.Serializable;

/**
 * One float or full-screen ad: its id, picture and link.
 */
public class FloatAd implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String pic;
	private String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
