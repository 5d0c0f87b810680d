/*
 * Holds one section's items as an ArrayList, with a header value and a footer value stored beside
 * the list. Neither the header nor the footer is counted in size().
 */
package com.draririx.libs.section;

import java.util.ArrayList;

public class Section<SHeader, SItem, SFooter> extends ArrayList<SItem> {
	
	private static final long serialVersionUID = 4609454737980755824L;
	private SHeader sHeader;
	private SFooter sFooter;
	
	public Section() {
		super();
	}
	
	public Section(SHeader sHeader) {
		super();
		setHeader(sHeader);
	}
	
	public Section(SHeader sHeader, SFooter sFooter) {
		this(sHeader);
		setFooter(sFooter);
	}
	
	public void setHeader(SHeader sHeader) {
		this.sHeader = sHeader;
	}
	
	public void setFooter(SFooter sFooter) {
		this.sFooter = sFooter;
	}

	public SHeader getHeader() {
		return sHeader;
	}
	
	public SFooter getFooter() {
		return sFooter;
	}

}
