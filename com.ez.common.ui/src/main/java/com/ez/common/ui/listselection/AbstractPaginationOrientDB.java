package com.ez.common.ui.listselection;

import com.ez.common.ui.ImageDescriptorProvider;
import com.ez.common.ui.internal.Activator;
import com.ez.common.ui.internal.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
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
 * Abstract component to manage two list. The left list is an available element list while the second list is organized more or
 * less like a picklist where ordering and so on can be done.<BR>
 * <BR>
 * Both lists can be set using informations in <code>List</code>, using a specific item class for every element of the lists. The
 * new item class has to implement <code>Listable</code> interface which allows a common type to be managed.<BR>
 * <BR>
 * On the first list, it is possible to filter the content in two different ways: first  based on the name of the element,
 * including a regular expression support, and second based on element type. All of these filters can be combined to reduce the number
 * of elements to view. The available list is shown in pages of 15 elements.
 */
public abstract class AbstractPaginationOrientDB<T extends Listable>
{
    /** Copright information */
    public static final String COPYRIGHT = //
            "\n\nLicensed Materials - Property of Acme\n" //$NON-NLS-1$
                    + "5737-B16\n" //$NON-NLS-1$
                    + "© Copyright Acme Corp. 2003, 2016.\n" //$NON-NLS-1$
                    + "US Government Users Restricted Rights - Use, duplication or disclosure\n" //$NON-NLS-1$
                    + "restricted by GSA ADP Schedule Contract with Acme Corp.\n\n"; //$NON-NLS-1$

    /** Logger */
    private static final Logger L = LoggerFactory.getLogger(AbstractPaginationOrientDB.class);

    /** The parent panel which manages all the component of the list */
    protected Composite panel;

    /** The available group which contains the left list and the filters */
    protected Group availableGroup;

    /** The table which manages the content of the left list */
    protected Table avTable;
    protected TableViewer avTableViewer;

    /** The list of elements on the left side "together with their description". */
    protected List<T> avListElements = new ArrayList<T>();
    protected List<T> allObjects;
    /** Text describing inside the list. */

    private String objectType;
    /** The list on the right */
    protected List<T> selListElements = new ArrayList<T>();

    /** If filters are used. */
    protected boolean useFilters = false;

    /** If the import button has to be displayed. */
    protected boolean useImport = false;

    /** The list of change listener */
    protected Vector<ListChangeListener> changeListeners = new Vector<ListChangeListener>();

    // Colors
    /** The grey color to use */
    protected final Color GREY_COLOR = new Color(null, 130, 130, 130);

    /** The red color to use */
    private final Color RED_COLOR = new Color(null, 255, 0, 0);

    /** The black color to use. */
    private final Color BLACK_COLOR = new Color(null, 0, 0, 0);

    /** Composite of component */
    protected Composite parentComposite;

    // Variables to manage the filters
    /** The toolbar used to manage the filters */
    protected ToolBar toolbarImageFilter;

    /** Last Tool items */
    private ArrayList<ToolItem> toolItems = new ArrayList<ToolItem>();

    /** if the frame is reduced or extended on the left side */
    protected boolean visibleExpandedFrame = false;

    /** Image showing that all image filters are selected */
    private Image imageAllSelection;

    /** Image widen */
    private Image imageWiden;

    /** Image shorten */
    private Image imageShorten;

    /** image descriptor */
    private ImageDescriptor desc;

    /** ToolItem to select or deselect all possible values */
    private ToolItem allAreSelectedToolItem;

    /** The text field to manage the case based word search */
    private Text textFilterNameType;

    /** The whole composite of left side, containing filter images and filter: case */
    private Composite leftBarComposite;

    /** The name of combo */
    private static final String COMBO_STRING_NAME = Messages.getString(AbstractPaginationOrientDB.class, "combo.name.label"); //$NON-NLS-1$

    /** Filter used for the available elements list */
    private EZListViewerFilter<T> avViewerFilter;

    // Variables to manage the dimension of the left filter part
    /** Button to widen the visibility of filter */
    private ToolItem widenToolItemButton;

    /** The width of the icons (only icons) on the left side. */
    protected final int LEFT_ICONS_WIDTH = 39;

    /** Additional width to use to visualize letters */
    private static final int LEFT_ADDITIONAL_WIDITH_DELTA = 22; // pixels

    /** Maximum width to use to visualize letters */
    protected final int LEFT_ADDITIONAL_MAX_WIDTH = 90;

    /** Minimum letters kept when a tool item text is shortened. */
    protected final int LEFT_ITEMS_MIN_LETTERS = 7;

    /** Additional width to use to visualize letters */
    private int leftAdditionalWidth = LEFT_ADDITIONAL_MAX_WIDTH;

    protected final int HORIZ_SPAN_ALL = 11;

    /** The width of the icons (only icons) on the left side plus mouve image. */
    private final int LEFT_ICONS_WIDTH_ALL = 60;

    /** Label filter */
    private Label filterByNameLabel;

    /** Button to manage the regular expression */
    private Button filterRegExprBtn;

    /** The image descriptor provider. */
    private ImageDescriptorProvider imageDescriptorProvider;

    /** All images stored. */
    private Set<Image> allImages = new HashSet<Image>();

    /** hashkey to retrieve the item type */
    private static final String TOOL_ITEM_DATA_KEY = "tool.item.data.key"; //$NON-NLS-1$

    /** hashkey to retrieve the item text */
    private static final String TOOL_ITEM_DATA_TEXT = "tool.item.data.text"; //$NON-NLS-1$

    /** hashkey to retrieve the item short text */
    private static final String TOOL_ITEM_DATA_SHORT_TEXT = "tool.item.data.short.text"; //$NON-NLS-1$

    /** It is possible to decide if pickist is multi or single selection */
    protected boolean isMultiSelection = true;

    private Composite visibleIcons;
    private int pageSelected = 1;  // variable is used for numbering the pages
    /**
     * Index, from 1 to 5, of the page button that holds the current page.
     */
    private int selection = 1;
    private Button firstPage ;
    private Button secondPage;
    private Button thirdPage;
    private Button fourthPage;
    private Button fifthPage;
    /**
     * Number of 15-element pages, rounded up, in the sorted and filtered available list.
     */
    private int pageNumber = 0;

    /**
     * Initialize table elements. Draw frame components.
     *
     * @param objectType the type of objects managed
     * @param parent the parent composite
     */
    protected void init(String objectType, Composite parent)
    {
        this.objectType = objectType;

        // parent Composite
        this.parentComposite = new Composite(parent, parent.getStyle());
        parentComposite.setLayout(new FormLayout());
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = SWT.FILL;
        data.verticalAlignment = SWT.FILL;
        parentComposite.setLayoutData(data);

        // images
        desc = Activator.getImageDescriptor("icons/listselection/all.png"); //$NON-NLS-1$
        // The images are loaded before the left bar is built, because createCompositeLeftBar puts
        // imageAllSelection on its first tool item.
        imageAllSelection = getImage(desc);
        desc = Activator.getImageDescriptor("icons/listselection/widen.png"); //$NON-NLS-1$
        imageWiden = getImage(desc);
        desc = Activator.getImageDescriptor("icons/listselection/shorten.png"); //$NON-NLS-1$
        imageShorten = getImage(desc);

        // Must run before availableGroup is created. The subclass is expected to assign panel
        // here, and availableGroup is a child of panel.
        createMainComposite2Lists(parentComposite);
        // useFilters has to be set before init. The left bar and toolbarImageFilter exist only if
        // it was true at this point.
        if (useFilters)
        {
            createCompositeLeftBar(parentComposite);
        }

        availableGroup = new Group(panel, SWT.NONE);
        String availableLabelText = Messages.getString(AbstractPaginationOrientDB.class, "available.label", //$NON-NLS-1$
                new String[] { this.objectType });
        availableGroup.setText(availableLabelText);
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 5;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        availableGroup.setLayoutData(data);
        GridLayout gl = new GridLayout();
        gl.marginTop = 10;
        availableGroup.setLayout(gl);

        int style = SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;

        if (isMultiSelection)
        {
            style |= SWT.MULTI;
        }

        // Table and containing Composite
        avTableViewer = new TableViewer(availableGroup, style);
        // Hash lookup maps elements to table items through equals and hashCode, so two equal
        // elements on one page cannot both be shown.
        avTableViewer.setUseHashlookup(true);
        avTableViewer.setContentProvider(new EZListContentProvider());
        avTableViewer.setLabelProvider(new EZListLabelProvider());
        avViewerFilter = new EZListViewerFilter<T>();
        avTableViewer.addFilter(avViewerFilter);
        // Each page is cut from the whole list, already sorted and filtered (getFilteredList), so
        // the sorter and the name/type filter keep the page as it is.
        avTableViewer.setSorter(new EZListViewerSorter());
        avTableViewer.addSelectionChangedListener(new EZListSelectionChangedListener());
    
      // Build the TOP with pre-set for pages---------------------------------------------------------------------------------
        if (avListElements.size()>14)
        {
        avTableViewer.setInput(avListElements.subList(0, 15)); 
        
        // Page count rounded up: 30 elements give 2 pages, 31 give 3.
        pageNumber = avListElements.size()/ 15 ;
         if (pageNumber*15 != avListElements.size())
          {
             pageNumber = pageNumber+1;          
          }  
        
        }
        else 
        {
        	avTableViewer.setInput(avListElements); 	
        }
        avTable = avTableViewer.getTable();

        // Table data
        data = new GridData();
        data.horizontalAlignment = SWT.FILL;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = SWT.FILL;
        data.grabExcessVerticalSpace = true;
        avTable.setLayoutData(data);

        // add key listener to filter key board events when table is the focused control
        avTable.addKeyListener(new FastKeySelectionOnList(avTable));

        // MIDDLE PART: Create the group to manage the filters
        Composite filterComposite = new Composite(availableGroup, SWT.NULL);
       // layout data for filterComposite
        FormLayout formLayout = new FormLayout();
        filterComposite.setLayout(formLayout);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 21;
        filterComposite.setLayoutData(gridData);

        // Label of the name filter
        filterByNameLabel = new Label(filterComposite, 16);
        filterByNameLabel.setText(COMBO_STRING_NAME);

        // Text field where to write elements to search
        textFilterNameType = new Text(filterComposite, SWT.BORDER);

        // layout data
        FormData dataCombo = new FormData();
        dataCombo.top = new FormAttachment(0, 2);
        dataCombo.bottom = new FormAttachment(100, 0);
        dataCombo.left = new FormAttachment(0, 2);
        filterByNameLabel.setLayoutData(dataCombo);
        // listener when writing on the text field

        textFilterNameType.addKeyListener(new KeyAdapter()
        {
            // This runs on every key release, navigation keys included.
            public void keyReleased(KeyEvent e)
            {
                applyFilter();
            }
        });

        // listener when clicking on the text field
        textFilterNameType.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
                applyFilter();
            }
        });

        // To manage the regular expression
        filterRegExprBtn = new Button(filterComposite, SWT.TOGGLE);
        filterRegExprBtn.setText("(.)*"); //$NON-NLS-1$
        filterRegExprBtn.setToolTipText(Messages.getString(AbstractPaginationOrientDB.class, "reg.expr.tooltip"));
        FormData fdata = new FormData();
        fdata.top = new FormAttachment(0, 0);
        fdata.bottom = new FormAttachment(100, 0);
        fdata.right = new FormAttachment(100, 0);
        filterRegExprBtn.setLayoutData(fdata);
        filterRegExprBtn.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
                applyFilter();
            }
        });
        FormData dataText = new FormData();
        dataText.top = new FormAttachment(0, 0);
        dataText.bottom = new FormAttachment(100, 0);
        dataText.left = new FormAttachment(filterByNameLabel, 2);
        dataText.right = new FormAttachment(filterRegExprBtn, 0);
        textFilterNameType.setLayoutData(dataText);
        // Add Buttons Here

        createButtons(availableGroup, filterComposite);
    }


    private void createButtons(Composite availableGroup, Composite filterComposite)
    {
        Composite buttonsComposite = new Composite(availableGroup, SWT.NONE);
        GridLayout buttonsLayout = new GridLayout();
        buttonsLayout.makeColumnsEqualWidth = true;
        // Seven equal columns: "<<", the five page buttons and ">>".
        buttonsLayout.numColumns = 7;
        buttonsComposite.setLayout(buttonsLayout);
        GridData buttonsData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        buttonsComposite.setLayoutData(buttonsData);
      
        Button leftSlide = new Button(buttonsComposite, SWT.NONE);
		leftSlide.setText(" << ");
		GridData leftButtonData = new GridData();
		leftButtonData.grabExcessHorizontalSpace = true;
		leftButtonData.horizontalAlignment = GridData.FILL;
		leftSlide.setLayoutData(leftButtonData);

		firstPage = new Button(buttonsComposite, SWT.NONE);
		firstPage.setText("1");
		// Focus on a page button marks the current page, and page 1 starts as current.
		firstPage.setFocus();
		GridData firstButtonData = new GridData();
		firstButtonData.grabExcessHorizontalSpace = true;
		firstButtonData.horizontalAlignment = GridData.FILL;
		firstPage.setLayoutData(firstButtonData);
		
	    secondPage = new Button(buttonsComposite, SWT.NONE);
		secondPage.setText("2");
		GridData secondButtonData = new GridData();
		secondButtonData.grabExcessHorizontalSpace = true;
		secondButtonData.horizontalAlignment = GridData.FILL;
		secondPage.setLayoutData(secondButtonData);
		
		 thirdPage = new Button(buttonsComposite, SWT.NONE);
		thirdPage.setText("3");
		GridData thirdButtonData = new GridData();
		thirdButtonData.grabExcessHorizontalSpace = true;
		thirdButtonData.horizontalAlignment = GridData.FILL;
		thirdPage.setLayoutData(thirdButtonData); 
		
		 fourthPage = new Button(buttonsComposite, SWT.NONE);
		fourthPage.setText("4");
		GridData fourthButtonData = new GridData();
		fourthButtonData.grabExcessHorizontalSpace = true;
		fourthButtonData.horizontalAlignment = GridData.FILL;
		fourthPage.setLayoutData(fourthButtonData);
		
		fifthPage = new Button(buttonsComposite, SWT.NONE);
		fifthPage.setText("5");
		GridData fifthButtonData = new GridData();
		fifthButtonData.grabExcessHorizontalSpace = true;
		fifthButtonData.horizontalAlignment = GridData.FILL;
		fifthPage.setLayoutData(fifthButtonData);
		
       
        Button rightSlide = new Button(buttonsComposite, SWT.NONE);
		rightSlide.setText(" >> ");
		GridData rightButtonData = new GridData();
		rightButtonData.grabExcessHorizontalSpace = true;
		rightButtonData.horizontalAlignment = GridData.FILL;
		rightSlide.setLayoutData(rightButtonData);
		
     // To fix the left page button===================================================    
		leftSlide.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	backPage();
            	updateButtons();
            }

			
        });
    // To fix the first page button=======================================================
    
		firstPage.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	selection=1;
            	// For the first button, the label is the page itself because selection - 1 is 0.
            	setPosition((Integer.valueOf(firstPage.getText())),selection);
            }
        }); 
		
    // To fix the second page button=====================================================
		
		secondPage.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	selection=2;
            	setPosition((Integer.valueOf(secondPage.getText())-1), selection);
            	
            }
        });
    // To fix the third page button=====================================================
		
		thirdPage.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	selection =3;
            	setPosition((Integer.valueOf(thirdPage.getText())-2),selection);
            }
        });
	// To fix the fourth page button=====================================================
		
		fourthPage.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	selection = 4;
            	setPosition((Integer.valueOf(fourthPage.getText())-3),selection);
            }
        });
		
	// To fix the fifth page button=====================================================
			
		fifthPage.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent e)
            {
            	selection = 5;
            	setPosition((Integer.valueOf(fifthPage.getText())-4),selection);
            }
        });
		
		
	// To fix the right page button================================================================================	
			rightSlide.addMouseListener(new MouseAdapter()
	        {
	            public void mouseUp(MouseEvent e)
	            {
	            	forwardPage();
	            	updateButtons();
	            }
	        });
			
		
    }

	private void setPosition(int i, int selection) {
		this.pageSelected=i;
		// pos is the absolute page number of the clicked button: each button handler passes its
		// label minus (selection - 1), so pageSelected becomes the label of the first button.
		// Example: buttons show 3 to 7 and the fourth (6) is clicked, so i = 6 - 3 = 3, selection
		// = 4 and pos = 3 + 4 - 1 = 6.
		int pos = pageSelected + selection - 1; 
		// Recomputed on every click because avListElements or the filter may have changed since
		// init. This is ceil(size / 15). Example: 31 elements give 31 / 15 = 2, and 2 * 15 != 31,
		// so 3 pages.
		List<Object> filtered = getFilteredList();
		pageNumber = filtered.size()/ 15 ;
         if (pageNumber*15 != filtered.size())
          {
             pageNumber = pageNumber+1;
          }  
        
        if (pos<pageNumber)
        {   
            
         	// A full page covers elements 15*(pos-1) up to but excluding 15*pos. Example: pos 2
         	// shows indexes 15 to 29. The page is a copy, so moves can change avListElements.
         	avTableViewer.setInput(new ArrayList<Object>(filtered.subList(15*(pos-1), 15*(pos))));
        	avTableViewer.refresh();
        }  
        
       else if (pos==pageNumber)
         {  
            
        	// The last page runs to the end of the list. Example: with 31 elements, pos 3 shows
        	// only index 30.
        	avTableViewer.setInput(new ArrayList<Object>(filtered.subList(15*(pos-1), filtered.size())));
        	avTableViewer.refresh();
         }  
        
       // End of the page
       else 
          {
        	// A button whose page lies past the last page shows an empty table. With an empty
        	// list, pageNumber is 0, so every pos lands here.
        	List<T> list = new ArrayList<T>();
        	avTableViewer.setInput(list);
        	avTableViewer.refresh(); 
          }      	 
		
	}

	/**
	 * Shows the current page again, from avListElements as it is now.
	 */
	protected void showCurrentPage() {
		setPosition(pageSelected, selection);
	}

	/**
	 * The available elements sorted by name and passed through the name and type filter: the
	 * list that the pages are cut from.
	 */
	private List<Object> getFilteredList() {
		List<T> sorted = new ArrayList<T>(avListElements);
		Collections.sort(sorted, new ListableComparator());
		return Arrays.asList(avViewerFilter.filter(avTableViewer, (Object) null, sorted.toArray()));
	}

	private void backPage() 
	{   	
    	// Shifts the button labels one page back while selection moves one button right, so
    	// pageSelected + selection - 1 is unchanged. The focused page stays the same page. The
    	// table input is not reloaded here.
    	if (pageSelected > 1 && selection <5)
    		{ 
    		 pageSelected = pageSelected -1;
    		 selection = selection +1;
    		
    		}   
    	}
	
	

	private void forwardPage() {
		// Mirror of backPage. Labels move one page forward while selection moves one button left,
		// keeping the same absolute page. Nothing moves once selection is already 1.
		if ( selection >1 ) 
		{ 
		 pageSelected = pageSelected + 1;
		 selection = selection - 1;
	    
		}
	}

	private void updateButtons()
    {
    
	// The five labels are always consecutive pages starting at pageSelected. Keyboard focus on a
	// button is the only marker of the current page.
	firstPage.setText(String.valueOf(pageSelected));
	secondPage.setText(String.valueOf(pageSelected +1  ));
	thirdPage.setText(String.valueOf(pageSelected +2  ));
	fourthPage.setText(String.valueOf(pageSelected +3 ));
	fifthPage.setText(String.valueOf(pageSelected +4  ));
	if (selection ==1)
	{	
	  firstPage.setFocus();
	} 
	
	if (selection ==2)
	{
	  secondPage.setFocus();
	}
	
	if (selection ==3)
	{ 
	  thirdPage.setFocus();
	}  
	
	if (selection ==4)
	{  
	  fourthPage.setFocus();
	}   
	
	if (selection ==5)
	{
	 fifthPage.setFocus(); 
	} 
		
    }
	
	
     

    /**
     * Method used to apply filter when key released event fires
     */
    private void applyFilter()
    {
        String text = ""; //$NON-NLS-1$
        // The colour goes back to black first, so an earlier invalid expression does not leave the
        // field red once the text changes.
        textFilterNameType.setForeground(BLACK_COLOR);
        if (textFilterNameType != null)
        {
            text = textFilterNameType.getText();
        }

        boolean useRegEx = filterRegExprBtn.getSelection();
        if (useRegEx)
        {
            // check regular expression validity
            try
            {
                // Compiled only to check the syntax. On a PatternSyntaxException the field turns
                // red and the previous filter stays in place.
                Pattern.compile(text);
                avViewerFilter.setExclusivePatternName(text, useRegEx);
                setFilteredValues(avViewerFilter);
            }
            catch (PatternSyntaxException e)
            {
                textFilterNameType.setForeground(RED_COLOR);
            }
        }
        else
        {
            avViewerFilter.setExclusivePatternName(text, useRegEx);
            setFilteredValues(avViewerFilter);
        }
    }

    /**
     * Shows the first page of the list through the changed filter, with the page buttons from 1,
     * and updates the buttons. While the user types a name, the focus stays in the text field.
     *
     * @param filter the filter to use
     */
    private void setFilteredValues(EZListViewerFilter<T> filter)
    {
        boolean typing = textFilterNameType.isFocusControl();
        pageSelected = 1;
        selection = 1;
        updateButtons();
        if (typing)
        {
            textFilterNameType.setFocus();
        }
        showCurrentPage();
        manageButtons();
    }

    /**
     * Create the main composite of the panel containing "available/picklist" lists.
     *
     * @param parent the parent composite
     */
    protected abstract void createMainComposite2Lists(Composite parent);

    /**
     * Create composite for left bar (filters)
     *
     * @param parent the parent composite
     */
    private void createCompositeLeftBar(Composite parent)
    {
        // layout data for leftBarComposite
        this.leftBarComposite = new Composite(parent, SWT.NULL);
        GridLayout lay = new GridLayout();
        lay.numColumns = 1;
        // Negative margins pull the nested composites out to the edges of the bar.
        int margin = -4;
        lay.marginBottom = margin;
        lay.marginLeft = margin;
        lay.marginRight = margin;
        lay.marginTop = margin;
        lay.horizontalSpacing = 0;
        leftBarComposite.setLayout(lay);

        FormData fData = new FormData();
        fData.top = new FormAttachment(0, 0);
        fData.bottom = new FormAttachment(100, 0);
        fData.left = new FormAttachment(0, 0);
        // The collapsed bar is LEFT_ICONS_WIDTH (39 px) wide, attached to the left of the parent.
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
        GridData data1 = new GridData(GridData.FILL_BOTH);
        data1.minimumWidth = LEFT_ICONS_WIDTH_ALL;
        data1.widthHint = LEFT_ICONS_WIDTH_ALL;
        visible.setLayoutData(data1);

        Composite visibleMove = new Composite(visible, parent.getStyle());
        FormLayout lay2 = new FormLayout();
        lay2.marginBottom = margin;
        lay2.marginLeft = -5;
        lay2.marginRight = margin;
        lay2.marginTop = margin;
        visibleMove.setLayout(lay2);
        GridData data3 = new GridData(GridData.FILL_BOTH);
        data3.minimumWidth = 10;
        data3.widthHint = 10;
        visibleMove.setLayoutData(data3);
        this.visibleIcons = new Composite(visible, parent.getStyle());
        GridLayout lay4 = new GridLayout();
        lay4.numColumns = 1;
        lay4.marginBottom = margin;
        lay4.marginLeft = margin;
        lay4.marginRight = margin;
        lay4.marginTop = margin;
        visibleIcons.setLayout(lay4);
        GridData data4 = new GridData(GridData.FILL_BOTH);
        // This is 3 * 39 + 12 = 129 px.
        data4.widthHint = 3 * LEFT_ICONS_WIDTH + 12;
        visibleIcons.setLayoutData(data4);

        toolbarImageFilter = new ToolBar(visibleIcons, SWT.FLAT | SWT.RIGHT | SWT.VERTICAL);
        // add image all
        GridData tifd = new GridData(GridData.FILL_BOTH);
        toolbarImageFilter.setLayoutData(tifd);

        String allText = Messages.getString(AbstractPaginationOrientDB.class, "selectAll");
        allAreSelectedToolItem = new ToolItem(toolbarImageFilter, SWT.CHECK);
        allAreSelectedToolItem.setImage(imageAllSelection);
        allAreSelectedToolItem.setData(TOOL_ITEM_DATA_TEXT, allText);
        allAreSelectedToolItem.setData(TOOL_ITEM_DATA_KEY, null);
        allAreSelectedToolItem.setToolTipText(allText);
        allAreSelectedToolItem.setSelection(true);
        toolItems.add(allAreSelectedToolItem);
        allAreSelectedToolItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {

                // Disposed items are skipped.
                for (Iterator<ToolItem> it = toolItems.iterator(); it.hasNext();)
                {
                    ToolItem item = it.next();
                    if (!item.isDisposed())
                    {
                        if (item != allAreSelectedToolItem)
                        {
                            // deselect
                            item.setSelection(false);
                        }
                    }
                }
               // A CHECK item toggles itself on click. This forces "all" back on, so it cannot be
               // switched off directly.
               allAreSelectedToolItem.setSelection(true);

                // reset filter
                resetFilterTypes();
            }
        });

        // WIDE or SHORT ICON

        // Widen Type filter

        ToolBar toolBarWiden = new ToolBar(visibleMove, SWT.FLAT | SWT.WRAP | SWT.RIGHT | SWT.VERTICAL);
        FormData d = new FormData();
        // The widen/shorten button is centred vertically, between 40% and 60% of the bar height.
        d.top = new FormAttachment(40, 0);
        d.bottom = new FormAttachment(60, 0);
        d.left = new FormAttachment(0, 0);
        d.right = new FormAttachment(100, 0);
        toolBarWiden.setLayoutData(d);

        widenToolItemButton = new ToolItem(toolBarWiden, SWT.VERTICAL);
        widenToolItemButton.setImage(imageWiden);
        widenToolItemButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // widen frame and add the filter to the left
                Shell shell = parentComposite.getShell();
                Rectangle r = shell.getBounds();
                if (!visibleExpandedFrame)
                {
                    // This runs first because setText4ToolItems recomputes leftAdditionalWidth,
                    // which every following line uses.
                    setText4ToolItems();
                    // This assumes createMainComposite2Lists gave panel a FormData layout; any
                    // other layout data fails this cast.
                    FormData data = (FormData) panel.getLayoutData();
                    data.left = new FormAttachment(0, LEFT_ICONS_WIDTH + leftAdditionalWidth);
                    panel.setLayoutData(data);
                    data = (FormData) leftBarComposite.getLayoutData();
                    data.right = new FormAttachment(0, LEFT_ICONS_WIDTH + leftAdditionalWidth);
                    leftBarComposite.setLayoutData(data);
                    widenToolItemButton.setImage(imageShorten);
                    GridData data4 = new GridData(GridData.FILL_BOTH);
                    data4.widthHint = leftAdditionalWidth + LEFT_ICONS_WIDTH;
                    visibleIcons.setLayoutData(data4);
                    // The shell grows to the left by the same amount the bar widens, so the lists
                    // keep their screen position and width. Example: leftAdditionalWidth 90 moves
                    // x by -90 and adds 90 to the width.
                    shell.setBounds(r.x - leftAdditionalWidth, r.y, r.width + leftAdditionalWidth,
                            r.height);
                }
                else
                {
                    // reset the icons

                    FormData data = (FormData) panel.getLayoutData();
                    data.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
                    panel.setLayoutData(data);
                    data = (FormData) leftBarComposite.getLayoutData();
                    data.right = new FormAttachment(0, LEFT_ICONS_WIDTH);
                    leftBarComposite.setLayoutData(data);
                    widenToolItemButton.setImage(imageWiden);

                    setEmptyText4ToolItems();

                    // This reverses the widening using the current leftAdditionalWidth, putting
                    // the bar back at LEFT_ICONS_WIDTH (39 px).
                    shell.setBounds(r.x + leftAdditionalWidth, r.y, r.width - leftAdditionalWidth,
                            r.height);
                }
                visibleExpandedFrame = !visibleExpandedFrame;
            }
        });
    }

    /**
     * Add elements to available list.
     *
     * @param available
     *            List of available elements.
     */
    public abstract void setAvailable(List<T> available);

    /**
     * Add elements to available list.
     *
     * @param available
     *            List of available elements.
     */
    public void setAvList(List<T> available)
    {
        avListElements.clear();
        avListElements.addAll(available);
        if (visibleExpandedFrame)
        {
            setText4ToolItems();
        }
        else
        {
            setEmptyText4ToolItems();
        }
        // The row count is set to the page size of 15, whatever the list length. The page is shown
        // for an empty list too, so no rows stay from the last list.
        avTableViewer.setItemCount(15);
        showCurrentPage();
        if (avListElements.size() > 0)
        {
            // The first row is selected only when the list is not empty.
            avTable.select(0);
        }
        manageButtons();
        panel.redraw();
        panel.update();
        parentComposite.pack();
        parentComposite.getParent().layout();
    }

    /**
     * Add elements to available list.
     *
     * @return avListElements List of available elements.
     */
    public List<T> getAvObjectList()
    {
        // This sorts avListElements in place and returns the live list. The pages are cut from a
        // sorted copy, and callers' edits show on the next page shown.
        Collections.sort(avListElements, new ListableComparator());
        return avListElements;
    }

    /**
     * Set elements to selected list.
     *
     * @param selected List of available elements.
     */
    public abstract void setSelected(List<T> selected);

    /**
     * Set elements to selected list.
     *
     * @param selected List of available elements.
     */
    public abstract void setSelList(List<T> selected);

    /**
     * Set elements to selected list.
     *
     *  @return the list of selected elements
     *            List of available elements.
     */
    public List getSelObjectList()
    {
        // This sorts the live selected list in place before returning it.
        Collections.sort(selListElements, new ListableComparator());
        return selListElements;
    }

    /**
     * Method access to viewer filter
     *
     * @return EZListViewerFilter
     */
    public EZListViewerFilter<T> getAvViewerFilter()
    {
        return avViewerFilter;
    }

    /**
     * Add image filter choice
     *
     * @param image the image
     * @param text the text rappresenting label filter
     * @param type the type to filter
     * @param selectionAdapter The selection adapter
     */
    protected void addImageAndTextToFilter(Image image, String text, ItemType type,
            ItemSelectionAdapter selectionAdapter)
    {
        ToolItem item = new ToolItem(toolbarImageFilter, SWT.CHECK | SWT.VERTICAL);
        item.setImage(image);
        item.setToolTipText(text);
        item.setData(TOOL_ITEM_DATA_TEXT, text);
        item.setData(TOOL_ITEM_DATA_KEY, type);
        toolItems.add(item);
        item.addSelectionListener(selectionAdapter);
    }

    /**
     * This method is called when list change.
     */
    protected abstract void listChange();

    /**
     * Item selection adapter used to fill the list of element to filter
     *
     */
    protected class ItemSelectionAdapter extends SelectionAdapter
    {
        /**
         *
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
        */
        @Override
        public void widgetSelected(SelectionEvent e)
        {

            // deselect the filteredAllImageToolItem
            if (allAreSelectedToolItem.getSelection())
            {
                // Choosing any single type cancels the "all" state.
                allAreSelectedToolItem.setSelection(false);
            }

            boolean noneSelected = true;
            // Every pass rebuilds the type filter from the state of all items: selected items add
            // their types and unselected ones remove them. The "all" item carries a null key and
            // is skipped.
            for (Iterator<ToolItem> it = toolItems.iterator(); it.hasNext();)
            {
                ToolItem elem = it.next();
                if (!elem.isDisposed())
                {
                    // This is null for the "all" item, which filters no type.
                    ItemType types = (ItemType) elem.getData(TOOL_ITEM_DATA_KEY);

                    if (elem.getSelection())
                    {
                        noneSelected = false;
                        if (types != null)
                        {
                            Set<Integer> avTypes = types.getTypes();
                            for (Iterator<Integer> iterator = avTypes.iterator(); iterator.hasNext();)
                            {
                                Integer type = iterator.next();

                                avViewerFilter.addType(type);
                            }
                        }
                    }
                    else
                    {
                        if (types != null)
                        {
                            Set<Integer> avTypes = types.getTypes();
                            for (Iterator<Integer> iterator = avTypes.iterator(); iterator.hasNext();)
                            {
                                Integer type = iterator.next();

                                avViewerFilter.removeType(type);
                            }
                        }
                    }
                }
                else
                {
                    L.debug("item is disposed");
                }
            }
            // Unchecking the last type leaves nothing selected, so the filter falls back to "all"
            // instead of hiding everything.
            if (noneSelected)
            {
                // set all on
                allAreSelectedToolItem.setSelection(true);

                // reset filter
                resetFilterTypes();
            }
            else
            {
                // listChange is called only on this path. A reset through resetFilterTypes does
                // not call it.
                setFilteredValues(avViewerFilter);
                listChange();
            }

        }
    }

    /**
     * Set text for the filter tool items
     */
    protected void setText4ToolItems()
    {
        for (Iterator<ToolItem> it = toolItems.iterator(); it.hasNext();)
        {
            ToolItem item = it.next();
            if (!item.isDisposed())
            {
                setItemText(item);
                // The width kept is the one from the last non-disposed item. Example: an item 112
                // px wide gives 112 - 22 = 90.
                leftAdditionalWidth = item.getWidth() - LEFT_ADDITIONAL_WIDITH_DELTA;
            }
        }
        toolbarImageFilter.getParent().layout();
    }

    /**
     * Set text for the specific tool item
     *
     * @param item toolItem to set
     */
    private void setItemText(ToolItem item)
    {
        // The shortened text is cached on the item, so the width search below runs only while no
        // short text is stored.
        String text = (String) item.getData(TOOL_ITEM_DATA_SHORT_TEXT);
        String shortText = null;

        if (text == null)
        {
            text = (String) item.getData(TOOL_ITEM_DATA_TEXT);
            item.setText(text);
            // if the initial length is less than min size, themfore not necessary to shorthen it
            if (item.getWidth() >= LEFT_ADDITIONAL_WIDITH_DELTA + LEFT_ADDITIONAL_MAX_WIDTH)
            {
                shortText = text;
                // Tries prefixes of 7, 8, 9 ... letters plus "..." until one reaches 112 px. The
                // 7-letter prefix is always stored, as the minimum kept, and each longer prefix
                // that still fits is stored too, so the stored value is the longest fitting one. A
                // text of 7 letters or fewer that is already too wide skips the loop and is never
                // cached, so it is measured again on every call.
                for (int size = LEFT_ITEMS_MIN_LETTERS; text.length() > size; size++)
                {
                    shortText = text.substring(0, size).concat("...");
                    item.setText(shortText);
                    if (size > LEFT_ITEMS_MIN_LETTERS && item.getWidth() >= LEFT_ADDITIONAL_WIDITH_DELTA + LEFT_ADDITIONAL_MAX_WIDTH)
                    {
                        // The prefix just tried is too wide, so the item falls back to the last
                        // prefix stored and stops searching.
                        shortText = (String) item.getData(TOOL_ITEM_DATA_SHORT_TEXT);
                        item.setText(shortText);
                        return;
                    }
                    item.setData(TOOL_ITEM_DATA_SHORT_TEXT, shortText);
                }
            }
            else
            {
                item.setData(TOOL_ITEM_DATA_SHORT_TEXT, text);
            }
        }
        else
        {
            item.setText(text);
        }
    }

    /**
     * Set empty text for the filter tool items
     */
    protected void setEmptyText4ToolItems()
    {
        for (Iterator<ToolItem> it = toolItems.iterator(); it.hasNext();)
        {
            ToolItem item = it.next();
            if (!item.isDisposed())
            {
                item.setText("");
            }
        }
    }

    /**
     * Reset filter types to default setting, which is all choice
     */
    private void resetFilterTypes()
    {
        avViewerFilter.resetFilter();
        setFilteredValues(avViewerFilter);

    }

    /**
     * Create the group of buttons between the two lists: add, remove, up, down, etc.
     *
     * @param parent the parent composite
     */
    protected abstract void createButtonsGroup(Composite parent);


    /**
     * @return Returns the panel.
     */
    public Composite getPanel()
    {
        return panel;
    }

    /**
     * Must be called before removal of dialog - dispose of panel resources
     */
    public void resetPanel()
    {
        // The colours are final fields, so once disposed they cannot be replaced on this instance.
        GREY_COLOR.dispose();
        BLACK_COLOR.dispose();
        RED_COLOR.dispose();
        // Set before the manager is disposed so that getResourceManager never recreates it.
        fDisposed = true;
        if (!allImages.isEmpty())
        {
            for (Iterator<Image> it = allImages.iterator(); it.hasNext();)
            {
                Image image = it.next();
                if (image != null && !image.isDisposed())
                {
                    image.dispose();
                }
            }
        }
        if (fResourceManager != null)
        {
            fResourceManager.dispose();
        }
    }

    private ResourceManager fResourceManager;
    private boolean fDisposed;

    /**
     * Get the resource manager of current panel
     *
     * @return ResourceManager of current panel
     */
    private ResourceManager getResourceManager()
    {
        // After resetPanel this returns null rather than creating a new manager. getImage must
        // therefore not be called after resetPanel.
        if (fDisposed)
        {
            return null;
        }
        if (fResourceManager == null)
        {
            // Images created through this manager are released when it is disposed in resetPanel.
            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return fResourceManager;
    }

    /**
     * Get image from image descriptor
     *
     * @param desc
     *            the image descriptor to use
     * @return Image the image
     */
    public Image getImage(ImageDescriptor desc)
    {
        ResourceManager rm = getResourceManager();
        return rm.createImage(desc);
    }

    /**
     * Check icons states. Method has to be implemented.
     */
    public abstract void manageButtons();

    /**
     * Add change listener
     *
     * @param listener
     *            the listener to add
     */
    public void addChangeListener(ListChangeListener listener)
    {
        changeListeners.addElement(listener);
    }

    /**
     * Remove change listener
     *
     * @param listener
     *            the listener to remove
     */
    public void removeChangeListener(ListChangeListener listener)
    {
        changeListeners.removeElement(listener);
    }

    /**
     * Set the read only status
     *
     * @param readOnly status to set
     */

    public abstract void setReadOnly(boolean readOnly);

    public abstract void makeSelectionIfSingle();

    /**
     * Set the object type
     *
     * @param objectType the type to set
     */
    public void setOjectType(String objectType)
    {
        // objectType is read only in init for the group title. A later call does not relabel the
        // group; setLeftGroupLabel does that.
        this.objectType = objectType;
    }

    /**
     * Set the image descriptor provider
     *
     * @param imageDescriptorProvider the provider to set
     */
    public void setImageDescriptorProvider(ImageDescriptorProvider imageDescriptorProvider)
    {
        this.imageDescriptorProvider = imageDescriptorProvider;
    }

    /**
     * Clear selected list items
     */
    public abstract void clearSelected();

    /**
     * Clear lists
     */
    public void clearUILists()
    {
        avListElements.clear();
        selListElements.clear();
        showCurrentPage();
        // The text is cleared before applyFilter so the name filter is reset to an empty pattern.
        textFilterNameType.setText("");
        applyFilter();
    }

    /**
     * Set available images which are used as filter for available tree
     *
     * @param availableImages the available images
     */
    public void setAvailableImages(List<ImageObj4Wizard> availableImages)
    {

        // The type bar, toolbarImageFilter, exists only when useFilters was true during init.
        if (!useFilters)
        {
            return;
        }
        allImages.clear();

        // Every previous type item is disposed except "all", and dropped from toolItems.
        ToolItem[] items = toolbarImageFilter.getItems();
        for (int i = 0; i < items.length; i++)
        {
            ToolItem item = items[i];
            // This compares identity only, since ToolItem does not override equals.
            if (!item.equals(allAreSelectedToolItem))
            {
                // dispose others
                toolItems.remove(item);
                item.dispose();
            }
        }

        // The filter is reset so types from the disposed items do not stay active, also when no
        // new items come.
        allAreSelectedToolItem.setSelection(true);
        // reset filter
        resetFilterTypes();

        // One stateless adapter instance is shared by all new items.
        ItemSelectionAdapter selectionAdapter = new ItemSelectionAdapter();
        if (availableImages != null && !availableImages.isEmpty())
        {
            for (ImageObj4Wizard obj : availableImages)
            {
                ItemType type = obj.getTypeCode();
                String textType = obj.getTypeText();
                Image image = null;
                ImageDescriptor image_desc = obj.getTypeImageDescriptor();
                if (image_desc != null)
                {
                    image = getImage(image_desc);
                    allImages.add(image);
                    addImageAndTextToFilter(image, textType, type, selectionAdapter);
                }
                else
                {
                    // A type without an image descriptor gets no filter item and is only logged.
                    L.error("type/filter image not found for {}", textType);
                }
            }
        }
    }

    /**
     * Set the label of the available objects group. The text may contain just a space so
     * some objects do not need the type identified to the user.
     * 
     * @param label a label to display.
     */
    public void setLeftGroupLabel(String label)
    {
        availableGroup.setText(label);
    }
}
