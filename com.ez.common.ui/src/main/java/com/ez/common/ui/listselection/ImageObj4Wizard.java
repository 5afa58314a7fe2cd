/*
 * Holds an item type together with its display text and an image descriptor.
 */
package com.ez.common.ui.listselection;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageObj4Wizard
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	private ItemType type;
	private String textType;
	private ImageDescriptor image_desc;

	public ItemType getTypeCode()
	{
		return type;
	}

	public String getTypeText()
	{
		return textType;
	}

	public ImageDescriptor getTypeImageDescriptor()
	{
		return image_desc;
	}

	@Deprecated
	public ImageObj4Wizard(Integer type, String textType, ImageDescriptor image_desc)
	{
		this.type = new ItemType(type);
		this.textType = textType;
		this.image_desc = image_desc;
	}

	public ImageObj4Wizard(ItemType type, String textType, ImageDescriptor image_desc)
	{
		this.type = type;
		this.textType = textType;
		this.image_desc = image_desc;
	}

}
