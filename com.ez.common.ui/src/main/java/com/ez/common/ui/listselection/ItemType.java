/*
 * Holds a set of integer type codes that count as one item type. Equality and hash code come from
 * the set's contents alone, so instances built in different ways compare equal when they hold the
 * same codes.
 */
package com.ez.common.ui.listselection;

import java.util.HashSet;
import java.util.Set;

public class ItemType
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	Set<Integer> avTypes;

	private ItemType()
	{
		avTypes = new HashSet<Integer>();
	}

	public ItemType(Integer dbType)
	{
		this();
		avTypes.add(dbType);
	}

	public void addType(Integer dbType)
	{
		avTypes.add(dbType);
	}

	/**
	 * Returns the internal set itself, so adding to it changes this object's equality and hash
	 * code.
	 */
	public Set<Integer> getTypes()
	{
		return avTypes;
	}

	public static ItemType getItemType(Integer dbType)
	{
		return getItemType(dbType, false);
	}

	/**
	 * dbType must not be null, since it is unboxed. For example, getItemType(15) yields {8, 15,
	 * 16}, which equals getItemType(8), while getItemType(15, true) yields just {15}.
	 */
	public static ItemType getItemType(Integer dbType, boolean considerAssChildren)
	{
		ItemType type = new ItemType(dbType);
		// types 8, 15 and 16 are grouped together unless told otherwise
		if (!considerAssChildren
				&& (dbType.intValue() == 15
						|| dbType.intValue() == 16 || dbType.intValue() == 8))
		{
			type.addType(8);
			type.addType(15);
			type.addType(16);
		}
		return type;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((avTypes == null) ? 0 : avTypes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ItemType other = (ItemType) obj;
		if (avTypes == null)
		{
			if (other.avTypes != null) return false;
		}
		else if (!avTypes.equals(other.avTypes)) return false;
		return true;
	}

	@Override
	public String toString()
	{
		return new StringBuilder("ItemType [avTypes=").append(avTypes.toString()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
