/*
 * Decides which Listable elements a viewer shows, first by a set of allowed type codes and then by
 * one pattern at a time. The pattern applies either to the name or to the type code written as
 * text. Patterns match as a case-insensitive substring or, in regular-expression mode, against the
 * whole string. Elements with no type code pass both type checks.
 */
package com.ez.common.ui.listselection;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EZListViewerFilter<T extends Listable> extends ViewerFilter
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	private List<Integer> allTypes = new ArrayList<Integer>();
	private String patternName; // pattern the listable names are compared with
	private String patternType;
	private boolean isRegularExpr = false;

	public EZListViewerFilter()
	{
	}

	public String getPatternName()
	{
		return patternName;
	}

	/**
	 * Null is ignored, and a type that is already in the list is not added again, so allTypes
	 * holds no duplicates.
	 */
	public void addType(Integer type)
	{
		if (type == null)
			return;
		if (!allTypes.contains(type)) allTypes.add(type);
	}

	public void removeType(Integer type)
	{
		if (type == null)
			return;
		// Because type is an Integer, List.remove(Object) is the overload used, so the value is
		// removed rather than an index.
		if (allTypes.contains(type)) allTypes.remove(type);
	}

	public void setExclusivePatternName(String patternName, boolean isRegularExpr)
	{
		this.patternName = patternName;
		patternType = null;
		this.isRegularExpr = isRegularExpr;
	}

	public String getPatternType()
	{
		return patternType;
	}

	/**
	 * isRegularExpr is left unchanged here, so type matching uses the mode set by the last
	 * setExclusivePatternName or resetFilter.
	 */
	public void setExclusivePatternType(String patternType)
	{
		this.patternType = patternType;
		patternName = null;
	}

	@SuppressWarnings("unchecked")
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		T listable = (T) element;
		String name = listable.getListableName();
		Integer type = listable.getTypeCode();

		// An empty type list places no restriction on the type code.
		if (allTypes.size() > 0)
		{
			if (type == null) return true;
			if (!allTypes.contains(type)) return false;
		}

		// The type is matched as decimal text, e.g. 15 as "15". In plain mode the pattern "1"
		// therefore matches both 15 and 16. As above, elements without a type code pass.
		if (patternType != null)
		{
			if (type == null) return true;
			String textType = type.toString();
			return isValid(patternType, textType);
		}
		else if (patternName != null)
		{
			return isValid(patternName, name);
		}

		return true;
	}

	public void resetFilter()
	{
		this.patternName = null;
		this.patternType = null;
		this.isRegularExpr = false;
		allTypes.clear();
	}

	/**
	 * In regex mode the pattern has to match the whole string: "Ab.*" accepts "Abc" but not
	 * "xAbc", and an empty pattern accepts everything. In plain mode "ab" accepts "xABc".
	 */
	private boolean isValid(String pattern, String element)
	{
		boolean res = false;
		if (isRegularExpr)
		{
			if (pattern.isEmpty())
			{
				res = true;
			}
			else
			{
				res = Pattern.matches(pattern, element);
			}
		}
		else
		{
			res = element.toLowerCase().contains(pattern.toLowerCase());
		}
		return res;
	}

}
