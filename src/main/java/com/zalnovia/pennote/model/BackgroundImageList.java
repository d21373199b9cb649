/*
 * Wraps a list of BackgroundImage entries for Simple XML serialization, with a root element named
 * memo and each entry written inline directly under it.
 */
package com.zalnovia.pennote.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root( name="memo" )
public class BackgroundImageList {

	@ElementList( inline = true  )
    private List<BackgroundImage> list = new ArrayList<BackgroundImage>();
	
	public BackgroundImageList() {
		super();
	}
	
	public List<BackgroundImage> getList() {
		return list;
	}
	
	
}
