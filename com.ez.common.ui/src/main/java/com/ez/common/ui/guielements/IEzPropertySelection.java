/*
 * Interface for a selection shown in property tabs: its tab type, label, resource type, found
 * object and the set of fired selections.
 */
package com.ez.common.ui.guielements;

import java.util.Set;

public interface IEzPropertySelection {

	public TabType getSelectionType();
	
	public Object getSelectionLabel();
	
	public Set<Object> getFiredSelection();
	
	public void addFiredSelection(TabType t);
	
	public int getResourceType();
	
	public IFoundObject getFoundObject();
}
