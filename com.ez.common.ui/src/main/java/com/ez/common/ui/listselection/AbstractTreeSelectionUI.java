/*
 * Builds the "available" half of a list-selection panel and manages the resources that panel uses.
 * init wraps the parent in a FormLayout composite and has the subclass create `panel` through
 * createMainComposite2Lists. It then adds a titled group holding a filtered, name-sorted tree
 * viewer. The class also shortens tool item labels to fit a width limit and keeps change listeners
 * for subclasses. resetPanel disposes the colors, the tracked images and the lazily created
 * resource manager, and nothing recreates them after that.
 */
package com.ez.common.ui.listselection;

import com.ez.common.model.BaseListable;
import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.swt.DpiScaler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTreeSelectionUI<T extends BaseListable>
{
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Widgets Inc.\n" + //$NON-NLS-1$
		"5737-B16\n" + //$NON-NLS-1$
		"© Copyright Acme Widgets Inc. 2003, 2016.\n" + //$NON-NLS-1$
		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
		"restricted by GSA ADP Schedule Contract with Acme Widgets Inc.\n\n"; //$NON-NLS-1$

	private static final Logger L = LoggerFactory.getLogger(AbstractTreeSelectionUI.class);

	protected Composite panel;

	protected Group availableGroup;
	protected TreeViewer avTreeViewer;

	private String objectType;

	protected boolean useImport = false;

	/**
	 * addElement does not check for duplicates, so a listener added twice stays registered twice,
	 * and removeElement removes only its first occurrence.
	 */
	protected Vector<ListChangeListener> changeListeners = new Vector<ListChangeListener>();

	/**
	 * These colors are disposed in resetPanel and must not be used after it runs.
	 */
	protected final Color GREY_COLOR = new Color(null, 130, 130, 130);
	private final Color RED_COLOR = new Color(null, 255, 0, 0);
	private final Color BLACK_COLOR = new Color(null, 0, 0, 0);

	protected Composite parentComposite;
	protected ToolBar toolbarImageFilter;
	private ArrayList<ToolItem> toolItems = new ArrayList<ToolItem>();

	protected boolean visibleExpandedFrame = false;

	/**
	 * A tool item whose width is LEFT_ADDITIONAL_MAX_WIDTH + LEFT_ADDITIONAL_WIDITH_DELTA = 90 +
	 * 22 = 112 pixels or more has its text truncated in setItemText.
	 */
	protected final int LEFT_ICONS_WIDTH = 39;
	private static final int LEFT_ADDITIONAL_WIDITH_DELTA = 22;
	protected final int LEFT_ADDITIONAL_MAX_WIDTH = 90;
	protected final int LEFT_ITEMS_MIN_LETTERS = 7;
	/**
	 * setText4ToolItems sets this to the width of the last live item minus 22. For example, an
	 * item 100 pixels wide gives 78.
	 */
	private int leftAdditionalWidth = LEFT_ADDITIONAL_MAX_WIDTH;
	protected final int HORIZ_SPAN_ALL = 11;
	private final int LEFT_ICONS_WIDTH_ALL = 60;

	private Set<Image> allImages = new HashSet<Image>();
	/**
	 * These are the ToolItem data keys for an item's full text and its cached display text. Once
	 * the display text is cached, the truncation is not recomputed.
	 */
	private static final String TOOL_ITEM_DATA_KEY = "tool.item.data.key"; //$NON-NLS-1$
	private static final String TOOL_ITEM_DATA_TEXT = "tool.item.data.text"; //$NON-NLS-1$
	private static final String TOOL_ITEM_DATA_SHORT_TEXT = "tool.item.data.short.text"; //$NON-NLS-1$

	protected boolean isMultiSelection = true;
	private Composite visibleIcons;

	/**
	 * Set by resetPanel. After that, getResourceManager returns null instead of creating a new
	 * manager.
	 */
	private boolean fDisposed;
	private ResourceManager fResourceManager;

	protected void init(String objectType, Composite parent)
	{
		this.objectType = objectType;

		// The wrapper composite takes the same style bits as the parent it sits in.
		parentComposite = new Composite(parent, parent.getStyle());

		FormLayout fl = new FormLayout();
		parentComposite.setLayout(fl);

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		parentComposite.setLayoutData(data);

		// create available/selected frames
		createMainComposite2Lists(parentComposite);

		// The group is created on `panel`, so createMainComposite2Lists must have assigned `panel`
		// before this line runs.
		availableGroup = new Group(panel, SWT.NONE);
		String availableLabelText = Messages.getString(AbstractTreeSelectionUI.class, "available.label", //$NON-NLS-1$
			new String[] { this.objectType });
		availableGroup.setText(availableLabelText);

		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		// The group spans five columns of the layout that the subclass gave `panel`.
		data.horizontalSpan = 5;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		availableGroup.setLayoutData(data);

		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		availableGroup.setLayout(gl);

		// create filtered tree
		int style = SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL;
		// isMultiSelection is read here, so a subclass must set it before calling init for the
		// tree to allow multiple selection.
		if (isMultiSelection)
		{
			style = style | SWT.MULTI;
		}

		PatternFilter avViewerFilter = new PatternFilter();
		FilteredTree avTree = new AvailableFilteredTree(availableGroup, style, avViewerFilter);
		avTreeViewer = avTree.getViewer();

		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = SWT.FILL;
		data.grabExcessVerticalSpace = true;
		data.heightHint = DpiScaler.getScaledSize(150);
		avTreeViewer.getTree().setLayoutData(data);

		// With hash lookup on, JFace looks elements up by hash, so elements need consistent equals
		// and hashCode.
		avTreeViewer.setUseHashlookup(true);
		avTreeViewer.setLabelProvider(new EZListLabelProvider());
		avTreeViewer.setData("AVAILABLE", Boolean.TRUE); //$NON-NLS-1$
		// The sorter orders elements by listable name, ignoring case.
		avTreeViewer.setSorter(new EZListViewerSorter());
	}

	protected abstract void createMainComposite2Lists(Composite parent);

	/**
	 * Initial list of available elements.
	 * 
	 * @param list the available elements
	 */
	public abstract void setAvailable(List<T> list);

	protected abstract void listChange();

	/**
	 * Sets the text of the tool items, truncated with '...' when the full text makes an item too wide.
	 */
	protected void setText4ToolItems()
	{
		Iterator<ToolItem> it = toolItems.iterator();
		ToolItem item;

		while (it.hasNext())
		{
			item = it.next();
			if (!item.isDisposed())
			{
				setItemText(item);
				leftAdditionalWidth = item.getWidth() - LEFT_ADDITIONAL_WIDITH_DELTA;
			}
		}
		toolbarImageFilter.getParent().layout();
	}

	/**
	 * On the first call the display text is worked out and cached under TOOL_ITEM_DATA_SHORT_TEXT.
	 * Every later call only reapplies the cached text.
	 */
	private void setItemText(ToolItem item)
	{
		String text = (String) item.getData(TOOL_ITEM_DATA_SHORT_TEXT);
		String shortText = null;
		if (text == null)
		{
			text = (String) item.getData(TOOL_ITEM_DATA_TEXT);
			item.setText(text);
			// Here the full text already makes the item 112 pixels wide or wider.
			if (item.getWidth() >= LEFT_ADDITIONAL_MAX_WIDTH + LEFT_ADDITIONAL_WIDITH_DELTA)
			{
				// item is to big - must truncate the text
				shortText = text;
				// Grows the prefix one letter at a time from 7 letters plus "...". The 7-letter
				// version is always kept, and each longer one that fits is cached, so when one gets
				// too wide the last cached one can be restored.
				for (int size = LEFT_ITEMS_MIN_LETTERS; text.length() > size; size++)
				{
					shortText = text.substring(0, size).concat("..."); //$NON-NLS-1$
					item.setText(shortText);
					if (size > LEFT_ITEMS_MIN_LETTERS && item.getWidth() >= LEFT_ADDITIONAL_MAX_WIDTH + LEFT_ADDITIONAL_WIDITH_DELTA)
					{
						// set the previous item text
						shortText = (String) item.getData(TOOL_ITEM_DATA_SHORT_TEXT);
						item.setText(shortText);
						break;
					}
					item.setData(TOOL_ITEM_DATA_SHORT_TEXT, shortText);
				}
			}
			else
			{
				// The full text fits, so it is cached as-is and truncation is never tried again
				// for this item.
				item.setData(TOOL_ITEM_DATA_SHORT_TEXT, text);
			}
		}
		else
		{
			item.setText(text);
		}
	}

	/**
	 * Removes the text of the tool items so that only their icons are shown.
	 */
	protected void setEmptyText4ToolItems()
	{
		Iterator<ToolItem> it = toolItems.iterator();
		ToolItem item;

		while (it.hasNext())
		{
			item = it.next();
			if (!item.isDisposed()) item.setText(""); //$NON-NLS-1$
		}
	}

	/**
	 * Create the middle group with buttons.
	 * 
	 * @param parent the composite holding the buttons
	 */
	protected abstract void createButtonsGroup(Composite parent);

	/**
	 * Disposes the colors, every tracked image and the resource manager, which frees any image
	 * obtained through getImage. It must be the last call on the panel, since fDisposed keeps the
	 * manager from being recreated.
	 */
	public void resetPanel()
	{
		GREY_COLOR.dispose();
		BLACK_COLOR.dispose();
		RED_COLOR.dispose();

		fDisposed = true;
		if (!allImages.isEmpty())
		{
			Iterator<Image> it = allImages.iterator();
			Image image;
			while (it.hasNext())
			{
				image = it.next();
				if (image != null && !image.isDisposed()) image.dispose();
			}
		}
		if (fResourceManager != null)
		{
			fResourceManager.dispose();
		}
	}

	/**
	 * Creates the manager on first use, on top of the JFace global resource registry. Resources it
	 * creates are released when it is disposed.
	 */
	private ResourceManager getResourceManager()
	{
		if (fDisposed)
		{
			return null;
		}
		if (fResourceManager == null)
		{
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}

	/**
	 * Returns the image for the given descriptor, created through the local resource manager.
	 */
	public Image getImage(ImageDescriptor desc)
	{
		ResourceManager rm = this.getResourceManager();
		return rm.createImage(desc);
	}

	public void addChangeListener(ListChangeListener listener)
	{
		changeListeners.addElement(listener);
	}

	public void removeChangeListener(ListChangeListener listener)
	{
		changeListeners.removeElement(listener);
	}

	public abstract void manageButtons();

	/**
	 * Only the field changes. The group title that init formatted from the old value stays as it
	 * is.
	 */
	public void setOjectType(String objectType)
	{
		this.objectType = objectType;
	}

	/**
	 * The available tree re-reads its content from its content provider. This method removes
	 * nothing by itself.
	 */
	public void clearUILists()
	{
		avTreeViewer.refresh();
	}
}
