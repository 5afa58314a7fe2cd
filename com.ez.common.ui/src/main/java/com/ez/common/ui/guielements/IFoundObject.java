/*
 * Interface that exposes one held object through getObject.
 */
package com.ez.common.ui.guielements;

public interface IFoundObject {
	public Object getObject();
}
