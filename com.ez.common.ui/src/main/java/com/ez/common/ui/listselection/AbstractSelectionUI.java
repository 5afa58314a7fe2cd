/*
 * Builds an SWT panel that shows a filterable, sorted table of available Listable objects, and
 * leaves the second list, the buttons and the selection logic to subclasses through abstract
 * hooks. init creates an outer FormLayout composite and asks the subclass to build the main panel.
 * It can add a vertical left bar of type-filter check items, then fills a group with a virtual
 * TableViewer and a name filter field with a regex toggle. The name field, the ALL item and the
 * type items all drive one shared EZListViewerFilter, then refresh the viewer and call
 * manageButtons. setAvList refills the list the viewer reads in place, and setAvailableImages
 * rebuilds the type items; images come from a lazily created resource manager that resetPanel
 * disposes along with the colors.
 */
package com.ez.common.ui.listselection;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.common.ui.internal.Activator;
import com.ez.common.ui.internal.Messages;
import com.ez.common.ui.swt.DpiScaler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must assign panel in createMainComposite2Lists and give it FormData layout data,
 * because init adds the available group to panel and the widen button casts panel's layout data to
 * FormData.
 */
public abstract class AbstractSelectionUI<T extends Listable> {

    public final static String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n5737-B16\n" + //$NON-NLS-1$
    		"© Copyright Example Corp. 2003, 2022.\n" + //$NON-NLS-1$
    		"US Government Users Restricted Rights - Use, duplication or disclosure\n" + //$NON-NLS-1$
    		"restricted by GSA ADP Schedule Contract with Example Corp.\n\n"; //$NON-NLS-1$

    private static final Logger L = LoggerFactory.getLogger(AbstractSelectionUI.class);

    // main panel
    protected Composite panel;

    // group where the available objects are shown
    protected Group availableGroup;

    // list with available objects
    protected Table avTable;
    protected TableViewer avTableViewer;
    
    // maintain lists with available objects (avListElements) and selected objects (selListElements)
    protected List<T> avListElements = new ArrayList<>();
    protected List<T> allObjects;

    /**
     * Sorted in place by getSelObjectList and emptied by clearUILists; the subclass fills it.
     */
    protected List<T> selListElements = new ArrayList<>();

    /**
     * Read by init and setAvailableImages; a subclass has to set it before calling init, because
     * the left bar is created only inside init.
     */
    protected boolean useFilters = false;
    
    protected boolean useImport = false;
    
    // list of change listeners
  	protected Vector<ListChangeListener> changeListeners = new Vector<>();
    
    /**
     * These colors are created with a null device, which SWT takes as the current display. They
     * are not tied to any widget and are freed only by resetPanel.
     */
    protected final Color GREY_COLOR = new Color(null, 130, 130, 130);
    private final Color RED_COLOR = new Color(null, 255, 0, 0);
    private final Color BLACK_COLOR = new Color(null, 0, 0, 0);
	
	protected Composite parentComposite;

	protected ToolBar toolbarImageFilter;
	/**
	 * Holds the ALL item first, then every type item added by addImageAndTextToFilter; each loop
	 * over it skips disposed items.
	 */
	private ArrayList<ToolItem> toolItems = new ArrayList<>();

	/**
	 * Flipped by the widen button. setAvList checks it to decide whether the type items show their
	 * labels or only icons.
	 */
	protected boolean visibleExpandedFrame = false;
	private Image imageAllSelection;

	private ToolItem allAreSelectedToolItem;
	
	private Text textFilterNameType;
	private Composite leftBarComposite;
	private ScrolledComposite scrolledIcons;
	private static final String COMBO_STRING_NAME = Messages.getString(AbstractSelectionUI.class, "combo.name.label");
	private EZListViewerFilter<T> avViewerFilter;

	private ToolItem widenToolItemButton;

	protected final int LEFT_ICONS_WIDTH = 44;
	private final static int LEFT_ADDITIONAL_WIDITH_DELTA = 22;
	protected final int LEFT_ADDITIONAL_MAX_WIDTH = 90;
	@Deprecated
	protected final int LEFT_ITEMS_MIN_LETTERS = 7;
	/**
	 * Starts at the 90-pixel maximum and is overwritten by setText4ToolItems with the widest label
	 * measure, which the widen button then uses as the extra left-bar width.
	 */
	private int leftAdditionalWidth = LEFT_ADDITIONAL_MAX_WIDTH;
	protected final int HORIZ_SPAN_ALL = 11;
	private final int LEFT_ICONS_WIDTH_ALL = 60;
	
	/**
	 * Computed once, at construction, from the initial leftAdditionalWidth of 90, so it is the
	 * scaled value of 194. Widen and shorten both move the shell by this same fixed amount, so the
	 * shell returns to its starting width.
	 */
	protected final int TOTAL_EXPANSION_IN_PIXELS = DpiScaler.getScaledSize(104 + leftAdditionalWidth);
	
	private Label filterByNameLabel;
	private Button filterRegExprBtn; // regular expression

	private ImageDescriptorProvider imageDescriptorProvider;

	/**
	 * Keys for ToolItem.setData: the key entry holds the item's ItemType (null for ALL), and the
	 * text entry holds the full label that setItemText shortens.
	 */
	private static final String TOOL_ITEM_DATA_KEY = "tool.item.data.key";
	private static final String TOOL_ITEM_DATA_TEXT = "tool.item.data.text";
	@SuppressWarnings("unused")
	private static final String TOOL_ITEM_DATA_SHORT_TEXT = "tool.item.data.short.text";
	
	/**
	 * Read only in init to add SWT.MULTI, so changing it after init has no effect on the table.
	 */
	protected boolean isMultiSelection = true;

	private Composite visibleIcons;

	/**
	 * Set by resetPanel; from then on getResourceManager returns null instead of building a new
	 * manager.
	 */
	private boolean fDisposed;

	private ResourceManager fResourceManager;

	/**
	 * Order of calls: the subclass sets useFilters and isMultiSelection, then calls init. Inside
	 * init, createMainComposite2Lists runs first so that panel exists before availableGroup is
	 * placed in it.
	 */
	protected void init(Composite parent) {
        parentComposite = new Composite(parent, parent.getStyle());
        parentComposite.setLayout(new FormLayout());
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        parentComposite.setLayoutData(data);
        
        // Loaded before the left bar is built, because the ALL tool item created there uses this
        // image.
        ImageDescriptor desc = Activator.getImageDescriptor("icons/listselection/all.png");
        imageAllSelection = getImage(desc);
        
        createMainComposite2Lists(parentComposite);

        // useFilters must be set before init. Without it the left bar, toolbarImageFilter,
        // scrolledIcons and visibleIcons stay null.
        if (useFilters) {
        	createCompositeLeftBar(parentComposite);
		}
        
		// group showing available objects
		availableGroup = new Group(panel, SWT.NONE);
		String availableLabelText = Messages.getString(AbstractSelectionUI.class, "available.group.label");
		availableGroup.setText(availableLabelText);
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		// Makes the group span five columns of panel's grid, which the subclass sets up.
		data.horizontalSpan = 5;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		availableGroup.setLayoutData(data);
		GridLayout gl = new GridLayout();
		
		gl.marginTop = 10;  // for the group label
		availableGroup.setLayout(gl);

		// list showing available objects
		int style = SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		if (isMultiSelection) {
			style |=  SWT.MULTI;
		}
		
		avTableViewer = new TableViewer(availableGroup, style);
		// The hash lookup maps elements to table items through equals and hashCode, so the
		// Listable elements need consistent implementations of both.
		avTableViewer.setUseHashlookup(true);
		avTableViewer.setContentProvider(new EZListContentProvider());
		avTableViewer.setLabelProvider(new EZListLabelProvider());
		avViewerFilter = new EZListViewerFilter<T>();
		avTableViewer.addFilter(avViewerFilter);
		avTableViewer.setSorter(new EZListViewerSorter());
		avTableViewer.addSelectionChangedListener(new EZListSelectionChangedListener());
		// Hands over the backing list itself. Later changes to avListElements show up after a
		// refresh without calling setInput again.
		avTableViewer.setInput(avListElements);

		
		avTable = avTableViewer.getTable();
		
		data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		
		data.heightHint = DpiScaler.getScaledSize(150);
		
		avTable.setLayoutData(data);
		
		avTable.addKeyListener(new FastKeySelectionOnList(avTable));
		
		Composite filterComposite = new Composite(availableGroup, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		filterComposite.setLayout(formLayout);
		
		GridData gridData =  new GridData(GridData.FILL_HORIZONTAL);
		filterComposite.setLayoutData(gridData);
		
		filterByNameLabel = new Label(filterComposite, 16);
		filterByNameLabel.setText(COMBO_STRING_NAME);
		
		textFilterNameType = new Text(filterComposite, SWT.BORDER);
	    FormData dataCombo = new FormData();
		dataCombo.top = new FormAttachment(0, 2);
		dataCombo.bottom = new FormAttachment(100, 0);
		dataCombo.left = new FormAttachment(0, 2);
		filterByNameLabel.setLayoutData(dataCombo);
		
		// The filter is applied again on every key release and mouse release in the field, so the
		// table follows each keystroke.
		textFilterNameType.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				applyFilter();
			}
		});	
		
		textFilterNameType.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				applyFilter();
			}
		});	
		
		// Toggle state chooses between a regex match and a plain name match; clicking it applies
		// the filter again at once.
		filterRegExprBtn = new Button(filterComposite, SWT.TOGGLE);
		filterRegExprBtn.setText("(.)*");
		filterRegExprBtn.setToolTipText(Messages.getString(AbstractSelectionUI.class, "reg.expr.tooltip"));
		
		FormData fdata = new FormData();
		fdata.top = new FormAttachment(0, 0);
		fdata.bottom = new FormAttachment(100, 0);
		fdata.right = new FormAttachment(100, 0);
		filterRegExprBtn.setLayoutData(fdata);
		
		filterRegExprBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				applyFilter();
			}
		});

		FormData dataText = new FormData();
		dataText.top = new FormAttachment(0, 0);
		dataText.bottom = new FormAttachment(100, 0);
		// The text field stretches between the label on its left and the regex button pinned to
		// the right edge.
		dataText.left = new FormAttachment(filterByNameLabel, 2);
		dataText.right = new FormAttachment(filterRegExprBtn, 0);
		textFilterNameType.setLayoutData(dataText);
	}
	
	/**
	 * Pushes the field text and the regex toggle into the viewer filter. If the regex is invalid,
	 * the text turns red and the previous filter stays in force: with regex on, typing "a[" fails
	 * to compile, so the table keeps the result for "a". The color is reset to black on every
	 * call, so the red goes away once the pattern compiles.
	 */
	private void applyFilter() {
	
		String text = "";
		textFilterNameType.setForeground(BLACK_COLOR);
		if (textFilterNameType != null) {
			text = textFilterNameType.getText();
		}
		
		boolean useRegEx = filterRegExprBtn.getSelection();

		// check the pattern if needed
		if (useRegEx) {
			try {
				// Compiled only to check the syntax; the Pattern is thrown away and the filter
				// gets the raw text.
				Pattern.compile(text);
				avViewerFilter.setExclusivePatternName(text, useRegEx);
				avTableViewer.refresh();
				manageButtons();
			} catch (PatternSyntaxException e) {
				textFilterNameType.setForeground(RED_COLOR);
			}
		} else {
			avViewerFilter.setExclusivePatternName(text, useRegEx);
			avTableViewer.refresh();
			manageButtons();
		}
	}
    /**
     * Creates the main composite holding the lists.
     * 
     * @param parentComposite
     */
    protected abstract void createMainComposite2Lists(Composite parentComposite);

    /**
     * Pins the bar to the left edge of the outer FormLayout, LEFT_ICONS_WIDTH (44) pixels wide.
     * Inside is a two-column grid: a narrow column with the widen/shorten button, and a scrolled
     * vertical toolbar of type check items that starts with ALL.
     */
    private void createCompositeLeftBar(Composite parent) {
		leftBarComposite = new Composite(parent, SWT.NONE);
    	GridLayout lay = new GridLayout();
    	lay.numColumns = 1;
    	// Negative margins pull the nested composites out to the edges, so the narrow bar loses no
    	// space to padding.
    	int margin = -4;
    	lay.marginBottom = margin;
    	lay.marginLeft = margin;
    	lay.marginRight = margin;
    	lay.marginTop = margin;
    	lay.horizontalSpacing = 0;
    	leftBarComposite.setLayout(lay);
    	FormData fData = new FormData();
    	fData.top = new FormAttachment(0,0);
    	fData.bottom = new FormAttachment(100,0);
    	fData.left = new FormAttachment(0,0);
    	fData.right = new FormAttachment(0, LEFT_ICONS_WIDTH);
    	leftBarComposite.setLayoutData(fData);

    	Composite visible = new Composite(leftBarComposite, parent.getStyle());
    	GridLayout la = new GridLayout();
    	la.numColumns = 2;
    	la.marginBottom = margin;
    	la.marginLeft = margin;
    	la.marginRight = margin;
    	la.marginTop = margin;
    	la.horizontalSpacing = 0;
    	visible.setLayout(la);
    	GridData data1 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    	data1.minimumWidth = LEFT_ICONS_WIDTH_ALL;
    	visible.setLayoutData(data1);
    	
    	Composite visibleMove = new Composite(visible, parent.getStyle());
    	FormLayout lay2 = new FormLayout();
    	lay2.marginBottom = margin;
    	lay2.marginLeft = -5;	// moved to the left
    	lay2.marginRight = margin;
    	lay2.marginTop = margin;
    	visibleMove.setLayout(lay2);
    	GridData data3 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    	data3.minimumWidth = 10;
    	visibleMove.setLayoutData(data3);

    	
        scrolledIcons = new ScrolledComposite(visible, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledIcons.setExpandHorizontal(true);
        scrolledIcons.setExpandVertical(true);
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        scrolledIcons.setLayoutData(data2);
        
        GridLayout layScrolledIcons = new GridLayout();
        scrolledIcons.setLayout(layScrolledIcons);
        
        visibleIcons = new Composite(scrolledIcons, parent.getStyle());
        scrolledIcons.setContent(visibleIcons);
        GridLayout lay4 = new GridLayout();
        visibleIcons.setLayout(lay4);
        GridData data4 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
        visibleIcons.setLayoutData(data4);
        
    	toolbarImageFilter = new ToolBar(visibleIcons, SWT.FLAT | SWT.VERTICAL | SWT.RIGHT);
    	GridData tifd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
    	toolbarImageFilter.setLayoutData(tifd);

    	// add 'ALL' to the filter
    	String allText = Messages.getString(AbstractSelectionUI.class, "selectAll");
    	// ALL is a CHECK item that starts checked and has a null type key. The type loops in
    	// ItemSelectionAdapter therefore skip it when they add or remove types.
    	allAreSelectedToolItem = new ToolItem(toolbarImageFilter, SWT.CHECK);
        
        allAreSelectedToolItem.setImage(imageAllSelection);
    	allAreSelectedToolItem.setData(TOOL_ITEM_DATA_TEXT, allText);
    	allAreSelectedToolItem.setData(TOOL_ITEM_DATA_KEY, null);
    	allAreSelectedToolItem.setToolTipText(allText);
    	allAreSelectedToolItem.setSelection(true);
    	
    	toolItems.add(allAreSelectedToolItem);
    	allAreSelectedToolItem.addSelectionListener(new SelectionAdapter(){
 		   public void widgetSelected(SelectionEvent e){
 			   // Clears every other type check. Disposed items are skipped here.
 			   Iterator<ToolItem> it = toolItems.iterator();
 			   while (it.hasNext()) {
				    ToolItem item = it.next();
				    if (!item.isDisposed()) {
					    if (item != allAreSelectedToolItem) {
					    	item.setSelection(false);
					    }
				    }
				}
 			   // Clicking a checked CHECK item unchecks it, so ALL is checked again here; clicking
 			   // it always ends in the ALL state with the type filter reset.
 			   allAreSelectedToolItem.setSelection(true);
 			   resetFilterTypes();
 		   }
 		});

    	ToolBar toolBarWiden = new ToolBar(visibleMove, SWT.VERTICAL | SWT.WRAP | SWT.FLAT | SWT.RIGHT);
    	
    	FormData d = new FormData();
		// Attaching the button between 40% and 60% of the bar's height centers it vertically.
		d.top = new FormAttachment(40, 0);
		d.bottom = new FormAttachment(60, 0);
		d.left = new FormAttachment(0, 0);
		d.right = new FormAttachment(100, 0);
		toolBarWiden.setLayoutData(d);

    	ImageDescriptor desc = Activator.getImageDescriptor("icons/listselection/widen.png");
        Image imageWiden = getImage(desc);
    	desc = Activator.getImageDescriptor("icons/listselection/shorten.png");
    	Image imageShorten = getImage(desc);
        
    	widenToolItemButton = new ToolItem(toolBarWiden, SWT.VERTICAL);
    	widenToolItemButton.setImage(imageWiden);
    	// Toggles between the narrow icon bar and the wide labeled bar. Widening fills in the
    	// labels first, because setText4ToolItems computes the leftAdditionalWidth that the new
    	// attachments read. For example, with a widest label measure of 86, panel's left edge and
    	// the bar's right edge both move to 60 + 86 = 146.
    	widenToolItemButton.addSelectionListener(new SelectionAdapter(){
    		   public void widgetSelected(SelectionEvent e){
 				   Shell shell =  parentComposite.getShell();
 				   Rectangle r = shell.getBounds();
 				   
 				   if (!visibleExpandedFrame) {
 					  setText4ToolItems();
 					   //wide
 					   FormData data = (FormData) panel.getLayoutData();
 					   data.left = new FormAttachment(0, LEFT_ICONS_WIDTH_ALL + leftAdditionalWidth);
 					   panel.setLayoutData(data);
 					   
 					   data = (FormData) leftBarComposite.getLayoutData();
 				       data.right = new FormAttachment(0, leftAdditionalWidth + LEFT_ICONS_WIDTH_ALL);
 				       leftBarComposite.setLayoutData(data);
 				       
 				      widenToolItemButton.setImage(imageShorten);
 				       
 				      GridData data4 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
 				      visibleIcons.setLayoutData(data4);

 				      // Grows the shell by the fixed TOTAL_EXPANSION_IN_PIXELS, whatever
 				      // leftAdditionalWidth turned out to be, so the table area keeps roughly its
 				      // width.
 				      shell.setBounds(r.x, r.y, r.width + TOTAL_EXPANSION_IN_PIXELS, r.height);
 				      
 				   } else { // shorten
 					   // Shortening puts both attachments back to LEFT_ICONS_WIDTH (44) and clears
 					   // the labels, undoing the wide layout.
 					   FormData data = (FormData) panel.getLayoutData();
 					   data.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
 					   panel.setLayoutData(data);
 					   
 					   data = (FormData) leftBarComposite.getLayoutData();
 				       data.right = new FormAttachment(0, LEFT_ICONS_WIDTH);
 				       leftBarComposite.setLayoutData(data);
 				       widenToolItemButton.setImage(imageWiden);
 				       setEmptyText4ToolItems();
 				       shell.setBounds(r.x, r.y, r.width - TOTAL_EXPANSION_IN_PIXELS, r.height);
 				   }
 				   // Flipped after either branch, so the next click takes the other path.
 				   visibleExpandedFrame = !visibleExpandedFrame;
    		   }
    		});
    	// Keeps the scroll minimum size equal to the icons' preferred size, so scrollbars appear
    	// once the toolbar is taller or wider than the space shown. It then lays out the parent
    	// and grandparent so the bar reflows.
    	scrolledIcons.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				scrolledIcons.setMinSize(visibleIcons.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				scrolledIcons.getParent().layout();
				scrolledIcons.getParent().getParent().layout();
			}
    	});
    }

	
	/**
     * Set the given available objects to the viewer.
     *
     * @param available the available objects to set
     */
    public abstract void setAvailable(List<T> available);

    /**
     * Set the given available objects to the viewer.
     * 
     * @param available
     *            the available objects to set
     */
    public void setAvList(List<T> available) {

	    // populate the list of available objects
	    avListElements.clear();
        // available must not be null, because addAll would throw.
        avListElements.addAll(available);
        
        // Recomputes the labels or clears them to match the current expanded state, since the list
        // contents can change while the bar is wide.
        if (visibleExpandedFrame) {
        	setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}

	    // refresh the viewer, also for an empty list, and select the first element
	    // The table is SWT.VIRTUAL, so its item count is set explicitly before the refresh.
	    avTableViewer.setItemCount(avListElements.size());
	    avTableViewer.refresh();
	    // An empty list gets no selection, because there is no row 0 to select.
	    if (avListElements.size() > 0) {
	    	avTable.select(0);
	    }
	    manageButtons();
	    panel.redraw();
	    panel.update();
	    
	    // Packs the outer composite and lays out its parent so the resized table and filter bar
	    // fit the new contents.
	    parentComposite.pack();
	    parentComposite.getParent().layout();
	}

    /**
     * Get list of available objects, sorted.
     * 
     * @return List List of available objects
     */
    public List<T> getAvObjectList() {

		// Sorts with ListableComparator in place, so the viewer's backing list is reordered too;
		// the caller gets the live list, not a copy.
		Collections.sort(avListElements, new ListableComparator());
	
		return avListElements;
    }

    /**
     * Set the given selected objects to the viewer.
     *
     * @param selected the selected objects to set
     */
    public abstract void setSelected(List<T> selected);

    /**
     * Set the given selected objects to the viewer.
     * 
     * @param selList
     *            the selected objects to set
     */
    public abstract void setSelList(List<T> selList);

    /**
     * Get list of selected objects, sorted.
     * 
     * @return List List of selected objects
     */
    public List getSelObjectList() {

		// Sorts in place with ListableComparator and returns the live selected list, not a copy.
		Collections.sort(selListElements, new ListableComparator());
	
		return selListElements;
    }
    
    /**
	 * Add object image to the filter images
	 *
	 * @param image
	 * @param text
	 * @param type
	 * @param selectionAdapter listener for selection
	 */
	protected void addImageAndTextToFilter(Image image, String text, ItemType type, ItemSelectionAdapter selectionAdapter){
	    // Needs the left bar, so it is only usable when useFilters was set before init. The item
	    // is appended after ALL, with the ItemType stored under the key entry that
	    // ItemSelectionAdapter reads back.
	    ToolItem item = new ToolItem(toolbarImageFilter, SWT.CHECK | SWT.VERTICAL);
	    item.setImage(image);
	    item.setToolTipText(text);
	    item.setData(TOOL_ITEM_DATA_TEXT, text);
	    item.setData(TOOL_ITEM_DATA_KEY, type);
    	toolItems.add(item);
	    item.addSelectionListener(selectionAdapter);
	}

	protected abstract void listChange();
    
	/** Inner class for the selection in the filter images */
	protected class ItemSelectionAdapter extends SelectionAdapter {

		/**
		 * Unchecks ALL first, then walks every live item: the types of each checked item are added
		 * to the viewer filter and the types of each unchecked item are removed. If no item is
		 * left checked, ALL is checked again and the filter is reset, so unchecking the last type
		 * item returns to the ALL state.
		 */
		public void widgetSelected(SelectionEvent e) {
			if (allAreSelectedToolItem.getSelection()) {
				allAreSelectedToolItem.setSelection(false);
			}
			boolean noneSelected = true;
			Iterator<ToolItem> it = toolItems.iterator();
			while (it.hasNext()) {
				ToolItem elem = it.next();

				// disposed items are skipped
				if (!elem.isDisposed()) {
					// ALL has no ItemType, so types is null for it and neither loop touches the
					// filter.
					ItemType types = (ItemType) elem.getData(TOOL_ITEM_DATA_KEY);
					if (elem.getSelection()) {
						noneSelected = false;
						if (types != null) {
							Set<Integer> avTypes = types.getTypes();
							for (Iterator<Integer> iterator = avTypes.iterator(); iterator.hasNext();) {
								Integer type = iterator.next();
								avViewerFilter.addType(type);
							}
						}

					} else {
						if (types != null) {
							Set<Integer> avTypes = types.getTypes();
							for (Iterator<Integer> iterator = avTypes.iterator(); iterator.hasNext();) {
								Integer type = iterator.next();
								avViewerFilter.removeType(type);
							}
						}
					}
				} else {
					L.debug("item is disposed"); //$NON-NLS-1$
				}
			}

			// if none selected put the allAreSelectedToolItem (ALL)
			if (noneSelected) {
				allAreSelectedToolItem.setSelection(true);
				resetFilterTypes();
			} else {
				avTableViewer.refresh();
				manageButtons();
				// Only this path calls listChange; the reset path through resetFilterTypes
				// refreshes and updates buttons without it.
				listChange();
			}
		}
	}

    /**
     *  Show as text the name of the filter type for every type of artifact 
     */
    protected void setText4ToolItems() {
    	// Sets each label through setItemText and keeps the largest item width plus text length in
    	// leftAdditionalWidth. For example, an item 80 pixels wide showing "Tables" gives 80 + 6 =
    	// 86.
    	int max = 0;
    	Iterator<ToolItem> it = toolItems.iterator();
	    while (it.hasNext()) {
		    ToolItem item = it.next();
		    if (!item.isDisposed()) {
		    	setItemText(item);
		    	leftAdditionalWidth = item.getWidth() + item.getText().length();
		    	if (max < leftAdditionalWidth) {
		    		max = leftAdditionalWidth;
		    	}
			}
	    }
	    leftAdditionalWidth = max;
	    toolbarImageFilter.layout();
    }

    // shortens the text with "..." until the item fits the maximum width
    private void setItemText(ToolItem item) {
	    String text = (String) item.getData(TOOL_ITEM_DATA_TEXT);
		item.setText( text );
		int size  = text.length();
		// Drops one character per pass and appends "...", stopping once the item is no wider than
		// 90 pixels or the text runs out. The first pass appends "..." to the full text.
		while (item.getWidth() > LEFT_ADDITIONAL_MAX_WIDTH && size > 0) {
			item.setText(text.substring(0, size).concat("..."));
			size--;
		}
	}
    
    /**
     *  Remove the text of the filter type for every type of artifact 
     */
    protected void setEmptyText4ToolItems() {
    	Iterator<ToolItem> it = toolItems.iterator();
	    while (it.hasNext()) {
		    ToolItem item = it.next();
		    if (!item.isDisposed()) {
			    // An empty text leaves only the icon, which fits in the 44-pixel narrow bar.
			    item.setText("");
			}
	    }
    }
    
    
    /**
     * Clears every type and name restriction held by the viewer filter, redraws the table and
     * updates the buttons, without calling listChange.
     */
    private void resetFilterTypes() {
	    avViewerFilter.resetFilter();
	    avTableViewer.refresh();
	    manageButtons();
    }

    /**
     * Subclasses use this to create the button composite and the different buttons.
     * 
     * @param parent
     */
    protected abstract void createButtonsGroup(Composite parent);

    /**
     * Get the main panel.
     *
     * @return the main panel
     */
    public Composite getPanel() {
		return panel;
    }

	/**
	 * Dispose the colors and the image resources.
	 *
	 *  @post Panel object cannot be reused after disposed
	 */
	public void resetPanel() {
		// Disposing the resource manager also frees every image obtained through getImage,
		// including those on the tool items. getImage must not be called after this, since
		// getResourceManager then returns null.
		GREY_COLOR.dispose();
		BLACK_COLOR.dispose();
		RED_COLOR.dispose();
		fDisposed = true;
		if (fResourceManager != null) {
			fResourceManager.dispose();
		}
	}

	private ResourceManager getResourceManager() {
		if (fDisposed) {
			return null;
		}
		// Created on first use and parented to the JFace global resources, so the images it
		// creates are freed when this manager is disposed.
		if (fResourceManager == null) {
			fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		}
		return fResourceManager;
	}
	
	public Image getImage(ImageDescriptor desc) {
		ResourceManager rm = getResourceManager();
		// LocalResourceManager counts references, so requesting the same descriptor again shares
		// one Image instead of allocating a new one.
		return rm.createImage(desc);
	}


    /**
     * Add a change listener.
     *
     * @param listener the listener that handles the change event
     */

    public void addChangeListener(ListChangeListener listener) {
		changeListeners.addElement(listener);
    }

    /**
     * Remove a change listener.
     *
     * @param listener the change listener
     */
    public void removeChangeListener(ListChangeListener listener) {
		changeListeners.removeElement(listener);
    }

    /**
     * Set whether the UI is read-only.
     * 
     * @param value
     */
    public abstract void setReadOnly(boolean value);

    /**
     * Select the element if the list has only one.
     */
    public abstract void makeSelectionIfSingle();

    /**
     * Manage the state of the buttons.
     */
    public abstract void manageButtons();
    
    public void setImageDescriptorProvider(ImageDescriptorProvider provider) {
    	imageDescriptorProvider = provider;
    }
    
    public abstract void clearSelected();
    
    /**
     * Empties both backing lists and the name field, then runs applyFilter so the viewer filter
     * also drops the old name pattern.
     */
    public void clearUILists() {
    	avListElements.clear();
    	selListElements.clear();
    	avTableViewer.refresh();
    	textFilterNameType.setText("");
    	applyFilter();
    }
    
    /**
     * Set the type images of the filter.
     * @param availableImages
     */
    public void setAvailableImages(List<ImageObj4Wizard> availableImages) {
        // The type bar exists only when useFilters was set before init.
        if (!useFilters) {
            return;
        }
        // Every type item except ALL is disposed and dropped from toolItems.
        ToolItem[] items = toolbarImageFilter.getItems();
        for (int i = 0; i < items.length; i++) {
            ToolItem item = items[i];
            if (!item.equals(allAreSelectedToolItem)) {
                // Taken out of toolItems before disposal, so the list holds only ALL and the items
                // added below.
                toolItems.remove(item);
                item.dispose();
            }
        }
        // Dropping the items drops any earlier type choice, also when no new items come: ALL is
        // on and the type filter is reset.
        allAreSelectedToolItem.setSelection(true);
        resetFilterTypes();
        if (availableImages != null && !availableImages.isEmpty()) {
        	// One adapter is shared by all new items, which works because it scans every item on
        	// each click instead of only the one clicked.
        	ItemSelectionAdapter selectionAdapter = new ItemSelectionAdapter();
        	for (Iterator<ImageObj4Wizard> iterator = availableImages.iterator(); iterator.hasNext();) {
				ImageObj4Wizard obj = iterator.next();
				ItemType type = obj.getTypeCode();
				String textType = obj.getTypeText();
				Image image = null;
				ImageDescriptor imageDescriptor = obj.getTypeImageDescriptor();
				// An entry without an image descriptor is logged and gets no tool item, so it
				// cannot be used as a filter.
				if (imageDescriptor != null) {
					image = getImage(imageDescriptor);
					addImageAndTextToFilter(image, textType, type, selectionAdapter);
				} else {
					L.error("type/filter image not found for {}", textType); //$NON-NLS-1$
				}
			}
    	    // The scroll minimum size and the layout are refreshed only when new items were added;
    	    // otherwise the resize listener handles it.
    	    scrolledIcons.setMinSize(visibleIcons.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    	    scrolledIcons.getParent().layout();
		}
	}

	/**
	 * Replaces the group label that init set from the messages bundle.
	 */
	public void setLeftGroupLabel(String label) {
		availableGroup.setText(label);
	}

}
