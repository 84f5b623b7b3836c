/*
 * Small working replacement of the download library's game entity: the fields that the SDK sets
 * before it hands a game to Common.startDownload.
 */
package com.p7725.downloadmanager.entity;

public class Game {

	private String alias;
	private String link;
	private String name;
	private String package_name;
	private String picture;
	private String size;
	private String type;
	private String icon;

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
