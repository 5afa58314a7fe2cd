/*
 * Wraps a BaseResourceInput so it can be shown in list-selection widgets. Name, type, resource ID,
 * ordering and string form all come from the wrapped input. Equality and hash also come from the
 * wrapped input, but only between wrappers of the same concrete class. The static helper turns a
 * collection of wrappers back into the plain inputs they hold.
 */
package com.ez.common.ui;

import com.ez.common.model.BaseResourceInput;
import com.ez.common.ui.listselection.Listable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseResourceInput4GUI implements Listable,Comparable<BaseResourceInput4GUI>{

	BaseResourceInput inpt;

	public BaseResourceInput4GUI(BaseResourceInput inpt){
		this.inpt=inpt;
	}
	@Override
	public String getListableName() {
		return inpt.getListableName();
	}

	@Override
	public Integer getTypeCode() {
		return inpt.getTypeCode();
	}

	public boolean hasType() {
		return inpt.hasType();
	}

	public String getTypeText() {
		return inpt.getTypeText();
	}
	public Integer getResourceID() {
		return inpt.getResourceID();
	}
	public BaseResourceInput getObject(){
		return this.inpt;
	}
	
	@Override
	public int compareTo(BaseResourceInput4GUI o){
		return this.inpt.compareTo(o.inpt);
	}
	public String toString(){
		return this.inpt.toString();
	}
	
	/**
	 * Elements that are already BaseResourceInput are kept as they are, wrappers are replaced by
	 * the input they hold, and anything else is dropped. The result is a new list, so changing it
	 * leaves the source collection untouched.
	 */
	public static <T extends BaseResourceInput,Y extends BaseResourceInput4GUI> List<T> extractNonGUIObjects(Collection<Y> inpts){
		List<T> copy=new ArrayList<T>();
		// Elements are tested as Object, so each of the two instanceof branches decides the
		// element's kind at run time.
		for(Object o:inpts){
			if(o instanceof BaseResourceInput){
				copy.add((T)o);
			}else if(o instanceof BaseResourceInput4GUI){
				copy.add((T)((BaseResourceInput4GUI)o).getObject());
			}
		}
		return copy;
	}
	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// The hash depends only on the wrapped input, which matches equals below.
		result = prime * result + ((inpt == null) ? 0 : inpt.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The getClass test makes two different subclasses that wrap the same input unequal.
		if (getClass() != obj.getClass())
			return false;
		BaseResourceInput4GUI other = (BaseResourceInput4GUI) obj;
		if (inpt == null) {
			if (other.inpt != null)
				return false;
		} else if (!inpt.equals(other.inpt))
			return false;
		return true;
	}
	
	
}
