/*
 * Mutable holder for one page's data: two int values for the main image and description, flags for
 * the pro and free versions, and optional names, price, package names and icons for the two apps.
 * Callers pick a constructor and read the fields through the getters; the setters overwrite fields
 * with no checks. Nothing here ties the flags to the app fields, so a page may carry both flags or
 * neither.
 */
package com.draririx.talkingclock.free.model;

public class Pager {
	private int mainImage;
	private int description;
	private boolean proVersion;
	private boolean freeVersion;

	private String freeAppName;
	private String proAppName;
	private String proAppPrice;

	private String freeAppPackageName;
	private String proAppPackageName;

	private int proAppIcon;
	private int freeAppIcon;

	/**
	 * Leaves the names, price and package names null and both icons zero, so pages built this way
	 * must not rely on those getters.
	 */
	public Pager(int mainImage, int description, boolean proVersion, boolean freeVersion) {
		super();
		this.mainImage = mainImage;
		this.description = description;
		this.proVersion = proVersion;
		this.freeVersion = freeVersion;
	}

	/**
	 * The two icon ints come third and fourth, before the booleans and in a different order from
	 * the field declarations; swapping same-typed arguments here compiles without error.
	 */
	public Pager(int mainImage, int description, int proAppIcon, int freeAppIcon, boolean proVersion,
			boolean freeVersion, String freeAppName, String proAppName, String proAppPrice,
			String freeAppPackageName, String proAppPackageName) {
		super();
		this.mainImage = mainImage;
		this.description = description;
		this.proVersion = proVersion;
		this.freeVersion = freeVersion;

		this.freeAppName = freeAppName;
		this.proAppName = proAppName;
		this.proAppPrice = proAppPrice;

		this.freeAppPackageName = freeAppPackageName;
		this.proAppPackageName = proAppPackageName;

		this.proAppIcon = proAppIcon;
		this.freeAppIcon = freeAppIcon;
	}

	public int getProAppIcon() {
		return proAppIcon;
	}

	public int getFreeAppIcon() {
		return freeAppIcon;
	}

	public int getMainImage() {
		return mainImage;
	}

	public int getDescription() {
		return description;
	}

	public boolean isProVersion() {
		return proVersion;
	}

	public boolean isFreeVersion() {
		return freeVersion;
	}

	public String getFreeAppName() {
		return freeAppName;
	}

	public String getProAppName() {
		return proAppName;
	}

	public String getProAppPrice() {
		return proAppPrice;
	}

	public String getFreeAppPackageName() {
		return freeAppPackageName;
	}

	public String getProAppPackageName() {
		return proAppPackageName;
	}

	public void setMainImage(int mainImage) {
		this.mainImage = mainImage;
	}

	public void setDescription(int description) {
		this.description = description;
	}

	public void setProVersion(boolean proVersion) {
		this.proVersion = proVersion;
	}

	public void setFreeVersion(boolean freeVersion) {
		this.freeVersion = freeVersion;
	}

	public void setFreeAppName(String freeAppName) {
		this.freeAppName = freeAppName;
	}

	public void setProAppName(String proAppName) {
		this.proAppName = proAppName;
	}

	public void setProAppPrice(String proAppPrice) {
		this.proAppPrice = proAppPrice;
	}

	public void setFreeAppPackageName(String freeAppPackageName) {
		this.freeAppPackageName = freeAppPackageName;
	}

	public void setProAppPackageName(String proAppPackageName) {
		this.proAppPackageName = proAppPackageName;
	}

	public void setProAppIcon(int proAppIcon) {
		this.proAppIcon = proAppIcon;
	}

	public void setFreeAppIcon(int freeAppIcon) {
		this.freeAppIcon = freeAppIcon;
	}

}
