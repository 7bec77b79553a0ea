package com.belterix.lzxnote.note.bean;

/**
 * A notebook's note template, as an HTML fragment.
 */
public class TemplateInfo {
	
	private String template;

	public String getTemplate() {
		return template;
	}

}
