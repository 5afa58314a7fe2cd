package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;

/**
 * An element of the selection lists: a name to show and a type code the type filter works on.
 */
public interface Listable extends BaseListable
{
	/**
	 * @return the type code of the element, or null when it has no type
	 */
	Integer getTypeCode();
}
