/*
 * Builds a two-table chooser in which rows move between an available list on the left and a
 * selected list on the right, through add, add-all, remove, remove-all and optional
 * import-from-file buttons. Each move snapshots the viewer selection and moves elements between
 * the inherited avListElements and selListElements backing lists inside an IRunnableWithProgress.
 * It then refreshes both viewers, calls listChange to update the count labels and notify
 * listeners, and calls manageButtons to recompute which buttons are enabled. Table listeners call
 * updateAll on key releases and selection changes, so counts and buttons follow the user's
 * highlighting. Settings read while the widgets are built, such as maxSelectionNumber and
 * useImport, must be assigned before init runs, which is why the Builder sets them before calling
 * it.
 */
package com.ez.common.ui.listselection;

import com.ez.common.ui.internal.Activator;
import com.ez.common.ui.internal.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a list moving selector.
 */
public class ListSelectionUI<T extends Listable> extends AbstractSelectionUI<Listable> {

	/* logger */
	private static final Logger L = LoggerFactory.getLogger(ListSelectionUI.class);
	/**
	 * Selections of this many rows or more go to operationWorker, when one is set, so that large
	 * moves run under its progress handling; smaller ones run directly with a NullProgressMonitor.
	 * For example, 299 highlighted rows run inline and 300 go to the handler.
	 */
	protected static final int MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER = 300;
	// the main UI components of this class
	private Group selectedGroup; // owns the rigth table
	private Table selTable; // the right table
	private TableViewer selTableViewer; // the right table viewer
	/**
	 * Kept as a field so setReadOnly can remove this same instance from the left table and later
	 * register it again.
	 */
	private AvailableObjectSelectionListener avSelectionListener;
	// buttons
	private Button addButton; // == select operation
	private Button remButton; // == unselect operation
	private Button addAllButton; // == select all operation
	private Button remAllButton; // == unselect all operation
	private Button importButton; // == import selection from a file
	// counters for selection in the 2 tables
	private Text leftCountTxt;
	private Text rightCountTxt;
	/**
	 * Kept as a field for the same reason, on the right table.
	 */
	private SelectedObjectSelectionListener selSelectionListener;
	// icons for buttons
	private Image imageButonForeward;
	private Image imageButonBackward;
	private Image imageButonFForeward;
	private Image imageButonBBackward;
	private Image imageImport;
	private ImageDescriptor desc;
	private String rightLabel;
	/**
	 * A negative value means no limit. With a limit, the add-all button is not created and
	 * manageButtons disables add when the move would go over it.
	 */
	private int maxSelectionNumber = -1;
	/**
	 * Optional; when null, every move runs inline on the calling thread.
	 */
	private IOperationHandler operationWorker;

	/**
	 * The builder
	 * 
	 * @param <T>
	 */
	public static class Builder<T extends Listable> {
		private Composite parent;
		protected boolean useFilters = false;
		protected boolean useImport = false;
		private int maxSelectionNumber = -1;
		// optional : not mandatory. This object is used (if raised) to manage table loads and launch
		// such loads in a progression monitor
		private IOperationHandler operationHandler;

		/**
		 * Rejects a null parent at once, so the failure shows here rather than later inside init.
		 */
		public Builder(Composite parent) {
			if (parent == null) {
				throw new IllegalArgumentException("parent must not be null");
			}
			this.parent = parent;
		}

		public Builder<T> useFilters(boolean useFilters) {
			this.useFilters = useFilters;
			return this;
		}

		public Builder<T> useImport(boolean useImport) {
			this.useImport = useImport;
			return this;
		}

		public Builder<T> maxSelectionNumber(int maxSelectionNumber) {
			this.maxSelectionNumber = maxSelectionNumber;
			return this;
		}

		public Builder<T> operationWorker(IOperationHandler operationWorker) {
			this.operationHandler = operationWorker;
			return this;
		}

		/**
		 * Uses the private no-argument constructor, which builds nothing, so the options can be
		 * assigned first; init then reads maxSelectionNumber and useImport while it creates the
		 * buttons. Each call creates a fresh set of widgets under the same parent.
		 */
		public ListSelectionUI<T> createInstance() {
			ListSelectionUI<T> listSelectionUI = new ListSelectionUI<T>();
			listSelectionUI.useFilters = useFilters;
			listSelectionUI.useImport = useImport;
			listSelectionUI.maxSelectionNumber = maxSelectionNumber;
			listSelectionUI.operationWorker = operationHandler;
			listSelectionUI.init(parent);
			return listSelectionUI;
		}

	}

	/**
	 * Leaves widget creation to Builder.createInstance, which calls init after the options are
	 * set.
	 */
	private ListSelectionUI() {
	}

	public ListSelectionUI(Composite parent, boolean useFilters) {
		this.useFilters = useFilters;
		// init the UI components
		init(parent);
	}

	/**
	 * useImport must be assigned before init, because createButtonsGroup only adds the import
	 * button when it is true.
	 */
	public ListSelectionUI(Composite parent, String objectType, boolean useFilters, boolean useImport) {
		this.useFilters = useFilters;
		this.useImport = useImport;
		// init the UI components
		init(parent);
	}

	/**
	 * Builds with the defaults: no import button and, since maxSelectionNumber stays at -1, an
	 * add-all button.
	 */
	public ListSelectionUI(Composite parent) {
		// init the UI components
		init(parent);
	}

	/**
	 * Runs super.init first, because avTable, availableGroup and panel are used below without
	 * being created in this method. The widgets are then built from left to right: the count label
	 * under the left table, the button column, then the right group with its table and its count
	 * label.
	 */
	@Override
	protected void init(Composite parent) {
		super.init(parent);

		// The desc field only holds each descriptor for a moment; the images are what is kept.
		// They must exist before createButtonsGroup puts them on the buttons.
		desc = Activator.getImageDescriptor("icons/listselection/foreward.png");
		imageButonForeward = getImage(desc);
		desc = Activator.getImageDescriptor("icons/listselection/fforward.png");
		imageButonFForeward = getImage(desc);
		desc = Activator.getImageDescriptor("icons/listselection/backward.png");
		imageButonBackward = getImage(desc);
		desc = Activator.getImageDescriptor("icons/listselection/bbackward.png");
		imageButonBBackward = getImage(desc);
		desc = Activator.getImageDescriptor("icons/listselection/import.png");
		imageImport = getImage(desc);
		// *********************************** build the left table
		// set the listener
		avSelectionListener = new AvailableObjectSelectionListener();
		// set the listener for the available objects table
		avTable.addListener(SWT.KeyUp, avSelectionListener);
		avTable.addSelectionListener(avSelectionListener);

		// Each table's accessible description is the text of its count label, so screen readers
		// announce how many rows are highlighted. leftCountTxt is created below, which works
		// because the callback only runs later.
		Accessible accessibleTbl = avTable.getAccessible();
		accessibleTbl.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getDescription(final AccessibleEvent event) {
				event.result = leftCountTxt.getText();
				L.trace("availableTable.getDescription: {}", event.result);
			}
		});

		leftCountTxt = new Text(availableGroup, SWT.NONE);
		leftCountTxt.setEditable(false);
		leftCountTxt.setText("");
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		leftCountTxt.setLayoutData(data);
		leftCountTxt.setForeground(GREY_COLOR);

		// **************************** build buttons for controlling selection
		createButtonsGroup(panel);
		// *******************************  buil the selected table
		selectedGroup = new Group(panel, SWT.NONE);
		// Falls back to the localized default text when no right label has been set.
		String lbl = (rightLabel != null) ?  rightLabel : Messages.getString(ListSelectionUI.class, "selected.group.label");
		selectedGroup.setText(lbl);

		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 5;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		selectedGroup.setLayoutData(data);

		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		selectedGroup.setLayout(gl);

		// SWT.MULTI lets several rows be moved at once. The table is virtual, and setSelList also
		// sets its item count.
		selTableViewer = new TableViewer(selectedGroup,
				SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.VIRTUAL);
		// Hash lookup maps elements to table items through equals and hashCode, so Listable
		// implementations must keep these consistent while an element is shown.
		selTableViewer.setUseHashlookup(true);
		selTableViewer.setContentProvider(new EZListContentProvider());
		// specify what the labels are, and what image/colors to display
		selTableViewer.setLabelProvider(new EZListLabelProvider());
		// attach the sorter
		selTableViewer.setSorter(new EZListViewerSorter());

		selTableViewer.addSelectionChangedListener(new EZListSelectionChangedListener());
		// The input is the live selListElements list, so the move handlers only change that list
		// and then call refresh to show the result.
		selTableViewer.setInput(selListElements);
		selTable = selTableViewer.getTable();
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		data.heightHint = 150;
		selTable.setLayoutData(data);

		// Key releases and selection changes both go to updateAll, which keeps the count label and
		// the button states in step with keyboard and mouse highlighting.
		selSelectionListener = new SelectedObjectSelectionListener();
		selTable.addListener(SWT.KeyUp, selSelectionListener);
		selTable.addSelectionListener(selSelectionListener);

		selTable.addKeyListener(new FastKeySelectionOnList(selTable));

		accessibleTbl = selTable.getAccessible();
		accessibleTbl.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getDescription(final AccessibleEvent event) {
				event.result = rightCountTxt.getText();
				L.trace("selectedTable.getDescription: {}", event.result);
			}
		});

		// show the number of selected objects
		rightCountTxt = new Text(selectedGroup, SWT.NONE);
		rightCountTxt.setEditable(false);
		rightCountTxt.setText("");
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		rightCountTxt.setLayoutData(data);
		rightCountTxt.setForeground(GREY_COLOR);

	}

	@Override
	protected void createMainComposite2Lists(final Composite parent) {
		// The panel copies the parent's style bits and lays out its children in HORIZ_SPAN_ALL
		// columns of equal width.
		panel = new Composite(parent, parent.getStyle());

		GridLayout gl = new GridLayout(HORIZ_SPAN_ALL, true);
		gl.horizontalSpacing = 0;
		panel.setLayout(gl);

		// Attaches the panel to all four edges of the parent, leaving LEFT_ICONS_WIDTH pixels free
		// on the left; FormData only takes effect when the parent uses a FormLayout.
		FormData fData = new FormData();
		fData.top = new FormAttachment(0, 0);
		fData.bottom = new FormAttachment(100, 0);
		fData.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
		fData.right = new FormAttachment(100, 0);
		panel.setLayoutData(fData);

	}

	/**
	 * Initializes the lists of available objects
	 * 
	 * @param available the available objects
	 */
	@Override
	public void setAvailable(final List available) {
		// Keeps the given list as allObjects and appends its elements to avListElements without
		// clearing it first, so rows already listed remain and repeated calls add up; setAvList
		// replaces the contents instead.
		allObjects = available;

		// A null or empty list leaves the available rows and the virtual item count unchanged.
		if (allObjects != null && allObjects.size() > 0) {
			avListElements.addAll(allObjects);
			avTableViewer.setItemCount(avListElements.size());
		}

		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}

		avTableViewer.refresh();

		// Highlighting the first row lets add act at once, and the left count label below then
		// reflects it.
		if (avListElements.size() > 0) {
			avTable.select(0);
		}

		rightCountTxt.setText(
				Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(selTable.getSelectionCount()) }));
		leftCountTxt.setText(
				Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(avTable.getSelectionCount()) }));

		// Runs last so that enablement uses the updated item and selection counts.
		manageButtons();

	}

	/**
	 * Initializes the lists of available objects
	 * 
	 * @param available the available objects
	 */
	@Override
	public void setAvList(final List available) {
		// Replaces the left list's contents, unlike setAvailable, which appends and also records
		// allObjects.
		avListElements.clear();
		avListElements.addAll(available);

		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}

		// An empty list is shown too, so no rows stay from the last list.
		avTableViewer.setItemCount(avListElements.size());
		avTableViewer.refresh();
		if (avListElements.size() > 0) {
			avTable.select(0);
		}
		leftCountTxt.setText(
				Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(avTable.getSelectionCount()) }));
		manageButtons();

		// Redraws the panel and packs the parent again, so the table sizes follow the new row
		// count.
		panel.redraw();
		panel.update();
		parentComposite.pack();
		parentComposite.getParent().layout();
	}

	@Override
	public void setSelected(final List selected) {
		// Replaces the right list's contents. Unlike setSelList, it neither sets the virtual item
		// count nor rewrites the right count label, and it highlights the first row before
		// refreshing.
		selListElements.clear();
		selListElements.addAll(selected);

		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}

		if (selListElements.size() > 0) {
			selTable.select(0);
		}
		selTableViewer.refresh();
		manageButtons();

		panel.redraw();
		panel.update();
		parentComposite.pack();
		parentComposite.getParent().layout();
	}

	/**
	 * Initializes the lists of selected objects
	 * 
	 * @param selected the selected objects
	 */
	@Override
	public void setSelList(final List selected) {
		// Replaces the right list's contents, sets the right table's item count, highlights its
		// first row and updates the right count label; the left count label stays as it was.
		selListElements.clear();
		selListElements.addAll(selected);

		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}

		selTableViewer.setItemCount(selListElements.size());
		selTableViewer.refresh();
		if (selListElements.size() > 0) {
			selTable.select(0);
		}

		rightCountTxt.setText(
				Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(selTable.getSelectionCount()) }));

		manageButtons();

		panel.redraw();
		panel.update();

		parentComposite.pack();
		parentComposite.getParent().layout();
	}

	/**
	 * Builds the button column between the two tables: add, add-all only when there is no
	 * selection limit, remove, remove-all and, when useImport is set, import. Every button except
	 * import starts disabled, and manageButtons enables them once selections exist. This must run
	 * after init has loaded the icons.
	 */
	@Override
	protected void createButtonsGroup(final Composite parent) {
		Composite buttonsGroup = new Composite(parent, SWT.NONE);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 0;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = SWT.CENTER;
		data.verticalIndent = -25;

		buttonsGroup.setLayoutData(data);
		GridLayout gl = new GridLayout();
		gl.marginTop = 5;
		gl.marginLeft = 8;
		gl.marginRight = 8;
		buttonsGroup.setLayout(gl);
		addButton = new Button(buttonsGroup, SWT.PUSH);
		addButton.setImage(imageButonForeward);
		addButton.setEnabled(false);
		data = new GridData();
		data.verticalAlignment = SWT.CENTER;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.heightHint = 23;
		addButton.setLayoutData(data);
		addButton.setToolTipText(Messages.getString(ListSelectionUI.class, "add.tooltip"));
		Accessible accessibleAddBtn = addButton.getAccessible();
		accessibleAddBtn.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent event) {
				event.result = Messages.getString(ListSelectionUI.class, "add.tooltip");
			}
		});
		// The snapshot array is a field of this listener, so it is shared across clicks and
		// overwritten on each one; the other move buttons create a fresh array for each click.
		addButton.addSelectionListener(new SelectionAdapter() {
			final ISelection[] selectionArray = new ISelection[1];

			@Override
			public void widgetSelected(final SelectionEvent e) {

				// syncExec does the read on the UI thread, directly when already on it, so the
				// snapshot is taken before any list changes.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						selectionArray[0] = avTableViewer.getSelection();
					}
				});
				// Moves each highlighted element not yet on the right into the selected list and
				// records it; only recorded elements are then removed from the left. For example,
				// highlighting A and B while B is already selected moves only A, and B also stays
				// on the left.
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListSelectionUI.class, "updating.wizard.page"));
						StructuredSelection sel = ((StructuredSelection) selectionArray[0]);
						Object[] se = sel.toArray();
						SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
						monitor.subTask(Messages.getString(ListSelectionUI.class, "refresh.page"));
						ArrayList<Listable> removed = new ArrayList<Listable>();
						for (int i = 0; i < se.length; i++) {
							@SuppressWarnings("unchecked")
							T listElement = (T) se[i];
							if (!selListElements.contains(listElement)) {
								selListElements.add(listElement);
								removed.add(listElement);
							}
							monitor.worked(1);
						}
						avListElements.removeAll(removed);
					}

				};

				// The handler path needs both an operationWorker and at least
				// MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER highlighted rows.
				// Otherwise the runnable runs here, and the checked exceptions it declares are
				// only logged.
				if (operationWorker != null && ((StructuredSelection) selectionArray[0]).size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
					operationWorker.execute(runnable);
				} else {
					try {
						runnable.run(new NullProgressMonitor());
					} catch (InvocationTargetException e1) {
						L.error("", e1);
					} catch (InterruptedException e1) {
						L.error("", e1);
					}
				}

				// After the move, the first remaining left row is highlighted, and the moved
				// elements are highlighted on the right by setting the viewer selection to the
				// snapshot.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						selTableViewer.refresh();
						avTableViewer.refresh();
						if (avTable.getItemCount() > 0) {
							avTable.setSelection(0);
						}
						selTableViewer.getTable().setSelection(new int[] {});
						selTableViewer.setSelection(selectionArray[0]);

					}
				});
				// listChange updates both count labels and tells listeners the new right row
				// count; manageButtons then recomputes enablement.
				listChange();
				manageButtons();

			}
		});
		// add all field button (only if no limit to the possible selection size
		if (maxSelectionNumber < 0) {
			addAllButton = new Button(buttonsGroup, SWT.PUSH);
			addAllButton.setImage(imageButonFForeward);
			addAllButton.setEnabled(false);
			addAllButton.setToolTipText(Messages.getString(ListSelectionUI.class, "addall.tooltip"));
			Accessible accessibleAddAllFieldButton = addAllButton.getAccessible();
			accessibleAddAllFieldButton.addAccessibleListener(new AccessibleAdapter() {
				@Override
				public void getName(final AccessibleEvent event) {
					event.result = Messages.getString(ListSelectionUI.class, "addall.tooltip");
				}
			});
			data = new GridData();
			data.verticalAlignment = SWT.CENTER;
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.heightHint = 23;
			addAllButton.setLayoutData(data);
			addAllButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					final ISelection[] selectionArray = new ISelection[1];
					// Highlights every left row before taking the snapshot, so the move below
					// works like add on the whole list and the threshold is compared with the full
					// left row count.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							avTable.selectAll();
							selectionArray[0] = avTableViewer.getSelection();
						}
					});
					IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor pmonitor) {
							pmonitor.setTaskName(Messages.getString(ListSelectionUI.class, "updating.wizard.page"));
							StructuredSelection sel = ((StructuredSelection) selectionArray[0]);
							Object[] se = sel.toArray();
							SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
							monitor.subTask(Messages.getString(ListSelectionUI.class, "refresh.page"));
							ArrayList<Listable> removed = new ArrayList<Listable>();
							for (int i = 0; i < se.length; i++) {
								@SuppressWarnings("unchecked")
								T listElement = (T) se[i];
								if (!selListElements.contains(listElement)) {
									selListElements.add(listElement);
									removed.add(listElement);
								}
								monitor.worked(1);
							}
							avListElements.removeAll(removed);
						}
					};

					if (operationWorker != null
							&& ((StructuredSelection) selectionArray[0]).size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
						operationWorker.execute(runnable);
					} else {
						try {
							runnable.run(new NullProgressMonitor());
						} catch (InvocationTargetException e1) {
							L.error("", e1);
						} catch (InterruptedException e1) {
							L.error("", e1);
						}
					}

					// Unlike add, no left row is highlighted again afterwards.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							selTableViewer.refresh();
							avTableViewer.refresh();
							selTableViewer.getTable().setSelection(new int[] {});
							selTableViewer.setSelection(selectionArray[0]);
						}
					});
					listChange();
					manageButtons();
				}
			});
		}

		remButton = new Button(buttonsGroup, SWT.PUSH);
		remButton.setImage(imageButonBackward);
		// The remove button gets a copy of the GridData of the button created just before it, since
		// GridLayout caches each control's size in its layout data.
		remButton.setLayoutData(GridDataFactory.copyData(data));

		remButton.setToolTipText(Messages.getString(ListSelectionUI.class, "rem.tooltip"));
		Accessible accessibleRemButton = remButton.getAccessible();
		accessibleRemButton.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent event) {
				event.result = Messages.getString(ListSelectionUI.class, "rem.tooltip");
			}
		});
		remButton.setEnabled(false);
		data.heightHint = 23;
		remButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				final ISelection[] selectionArray = new ISelection[1];
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						selectionArray[0] = selTableViewer.getSelection();
					}
				});
				// Mirror of add: each highlighted right element missing from the left list is
				// added there and recorded, and the recorded elements are then removed from the
				// right. Progress advances only for elements that actually move.
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListSelectionUI.class, "updating.wizard.page"));

						StructuredSelection sel = ((StructuredSelection) selectionArray[0]);
						Object[] se = sel.toArray();
						SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
						monitor.subTask(Messages.getString(ListSelectionUI.class, "refresh.page"));
						ArrayList<T> removed = new ArrayList<T>();
						for (int i = 0; i < se.length; i++) {
							@SuppressWarnings("unchecked")
							T listElement = (T) se[i];

							if (!avListElements.contains(listElement)) {
								avListElements.add(listElement);
								removed.add(listElement);
								monitor.worked(1);
							}
						}
						selListElements.removeAll(removed);
					}
				};

				if (operationWorker != null && ((StructuredSelection) selectionArray[0]).size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
					operationWorker.execute(runnable);
				} else {
					try {
						runnable.run(new NullProgressMonitor());
					} catch (InvocationTargetException e1) {
						L.error("", e1);
					} catch (InterruptedException e1) {
						L.error("", e1);
					}
				}

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						avTableViewer.refresh();
						selTableViewer.refresh();
						if (selTable.getItemCount() > 0) {
							selTable.setSelection(0);
						}
						avTableViewer.getTable().setSelection(new int[] {});
						// The moved elements are highlighted on the left through a new selection
						// built from the snapshot's list.
						avTableViewer.setSelection(new StructuredSelection(((StructuredSelection) selectionArray[0]).toList()));
					}
				});

				listChange();
				manageButtons();
			}
		});

		// Gets a copy of the same layout data that remove received.
		remAllButton = new Button(buttonsGroup, SWT.PUSH);
		remAllButton.setImage(imageButonBBackward);
		remAllButton.setLayoutData(GridDataFactory.copyData(data));
		remAllButton.setEnabled(false);
		remAllButton.setToolTipText(Messages.getString(ListSelectionUI.class, "remall.tooltip"));

		Accessible accessibleRemAllButton = remAllButton.getAccessible();
		accessibleRemAllButton.addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent event) {
				event.result = Messages.getString(ListSelectionUI.class, "remall.tooltip");
			}
		});
		data.heightHint = 23;
		remAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {

				final ISelection[] selectionArray = new ISelection[1];
				// Highlights every right row, so the snapshot size, used for the handler threshold
				// and for restoring the highlight on the left, equals the right row count.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						selTable.selectAll();
						selectionArray[0] = selTableViewer.getSelection();
					}
				});
				IRunnableWithProgress runnable = new IRunnableWithProgress() {
					@Override
					public void run(final IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListSelectionUI.class, "updating.wizard.page"));

						// Unlike remove, this walks selListElements itself rather than the
						// snapshot. It adds each element the left list lacks, then clears the
						// right list in one step, so elements already on the left simply leave the
						// right.
						SubMonitor monitor = SubMonitor.convert(pmonitor, selListElements.size());
						monitor.subTask(Messages.getString(ListSelectionUI.class, "refresh.page"));
						Iterator<Listable> it = selListElements.iterator();
						while (it.hasNext()) {
							Listable o = it.next();
							if (!avListElements.contains(o)) {
								avListElements.add(o);
							}
							monitor.worked(1);
						}
						selListElements.clear();
					}
				};
				if (operationWorker != null && ((StructuredSelection) selectionArray[0]).size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
					operationWorker.execute(runnable);
				} else {
					try {
						runnable.run(new NullProgressMonitor());
					} catch (InvocationTargetException e1) {
						L.error("", e1);
					} catch (InterruptedException e1) {
						L.error("", e1);
					}
				}

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						avTableViewer.refresh();
						selTableViewer.refresh();
						avTableViewer.getTable().setSelection(new int[] {});
						avTableViewer.setSelection(selectionArray[0]);
					}
				});

				listChange();
				manageButtons();
			}

		});

		// add the import button
		if (useImport) {
			data = new GridData();
			data.verticalAlignment = SWT.CENTER;
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.heightHint = 23;
			importButton = new Button(buttonsGroup, SWT.PUSH);
			importButton.setImage(imageImport);
			importButton.setLayoutData(data);
			// Import starts enabled because it needs no highlighted rows.
			importButton.setEnabled(true);
			importButton.setToolTipText(Messages.getString(ListSelectionUI.class, "import.tooltip"));
			importButton.setLayoutData(data);
			importButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					// Reads the chosen file line by line on the UI thread, without the progress
					// handler. A cancelled dialog returns null and nothing moves, but counts and
					// buttons are still refreshed.
					Shell shell = Display.getDefault().getActiveShell();
					FileDialog fd = new FileDialog(shell);
					String fName = fd.open();
					if (fName != null) {
						avTable.deselectAll();
						selTable.deselectAll();
						BufferedReader br = null;
						ArrayList<T> removed = new ArrayList<T>();
						try {
							br = new BufferedReader(new FileReader(new File(fName)));
							String vName;
							// Each trimmed, non-empty line is compared with getListableName of
							// every available element, and each match not yet selected moves
							// right. For example, the lines ' alpha ', '' and 'alpha' move every
							// element named alpha once: the blank line is skipped, and for the
							// second 'alpha' the contains check finds those items already
							// selected, because removal from the left is deferred.
							while ((vName = br.readLine()) != null) {
								vName = vName.trim();
								if (!vName.isEmpty()) {
									for (Listable item : avListElements) {
										if (vName.equals(item.getListableName())) {
											if (!selListElements.contains(item)) {
												selListElements.add(item);
												removed.add((T) item);
											}
										}
									}
								}
							}
						} catch (Exception ex) {
							L.error("could not load file {}", fName, ex);
						} finally {
							// Removal is deferred until reading is done, because avListElements is
							// being iterated inside the loop. Items moved before a read error leave
							// the available list too.
							avListElements.removeAll(removed);
							if (br != null) {
								try {
									br.close();
								} catch (IOException ex1) {
									L.error("can't close {}", fName, ex1);
								}
							}
						}
						selTableViewer.refresh();
						avTableViewer.refresh();
					}
					listChange();
					manageButtons();
				}

			});

		}

	}

	/**
	 * Sends key releases, selection and default selection on the left table to updateAll; a
	 * separate instance for each table lets setReadOnly detach each one.
	 */
	private class AvailableObjectSelectionListener implements Listener, SelectionListener {

		@Override
		public void handleEvent(final Event event) {
			updateAll();
		}

		@Override
		public void widgetSelected(final SelectionEvent e) {
			updateAll();
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent e) {
			updateAll();
		}
	}

	/**
	 * Does the same routing for the right table.
	 */
	private class SelectedObjectSelectionListener implements Listener, SelectionListener {

		@Override
		public void handleEvent(final Event event) {
			updateAll();
		}

		@Override
		public void widgetSelected(final SelectionEvent e) {
			updateAll();
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent e) {
			updateAll();
		}
	}

	/**
	 * Builds each count message from the highlighted row count of its table and writes it only
	 * when it differs. Only then does it fire EVENT_DESCRIPTION_CHANGED, so assistive tools
	 * re-read the description supplied by the getDescription callbacks in init only on a real
	 * change.
	 */
	private void displaySelectionCount() {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				int count = selTable.getSelectionCount();
				String newMsg = Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(count) });

				if (!newMsg.equals(rightCountTxt.getText())) {
					rightCountTxt.setText(newMsg);
					selTable.getAccessible().sendEvent(ACC.EVENT_DESCRIPTION_CHANGED, null);
				}

				count = avTable.getSelectionCount();

				newMsg = Messages.getString(ListSelectionUI.class, "count.selected.items.label", new String[] { String.valueOf(count) });

				if (!newMsg.equals(leftCountTxt.getText())) {
					leftCountTxt.setText(newMsg);
					avTable.getAccessible().sendEvent(ACC.EVENT_DESCRIPTION_CHANGED, null);
				}
			}
		});
	}

	@Override
	public void listChange() {
		displaySelectionCount();
		// The event carries the number of rows in the right table, not the highlighted count.
		ListChangeEvent changeEvent = new ListChangeEvent(this, selTable.getItemCount());
		int size = changeListeners.size();
		// The listener count is read once before the loop, and the inherited changeListeners
		// vector is read by index.
		for (int i = 0; i < size; i++) {
			ListChangeListener listener = changeListeners.elementAt(i);
			listener.listChangeEventHappend(changeEvent);
		}
	}

	/**
	 * Sets the editable state. true == no click on left or right tables possible
	 * 
	 * @param readOnly
	 */
	public void setSelectionReadOnly(final boolean readOnly) {
		// Only disables the two tables; the buttons keep their state, unlike with setReadOnly.
		avTable.setEnabled(!readOnly);
		selTable.setEnabled(!readOnly);
	}

	/**
	 * Sets the read only state. true: no possible action
	 * 
	 * @param readOnly
	 */
	@Override
	public void setReadOnly(final boolean readOnly) {
		// Detaching the listeners stops updateAll from enabling buttons again when rows are
		// highlighted while read-only.
		if (readOnly) {
			avTable.removeListener(SWT.KeyUp, avSelectionListener);
			selTable.removeListener(SWT.KeyUp, selSelectionListener);
			avTable.removeSelectionListener(avSelectionListener);
			selTable.removeSelectionListener(selSelectionListener);
		} else {
			// Only the KeyUp list is checked, but both registrations are always added and removed
			// together, so it also tells whether the selection listener is attached; this keeps
			// the same listener from being registered twice.
			if (!Arrays.asList(avTable.getListeners(SWT.KeyUp)).contains(avSelectionListener)) {
				avTable.addListener(SWT.KeyUp, avSelectionListener);
				avTable.addSelectionListener(avSelectionListener);
			}
			if (!Arrays.asList(selTable.getListeners(SWT.KeyUp)).contains(selSelectionListener)) {
				selTable.addListener(SWT.KeyUp, selSelectionListener);
				selTable.addSelectionListener(selSelectionListener);
			}

		}
		if (addAllButton != null)
			addAllButton.setEnabled(!readOnly);
		// An import would change the selection too.
		if (importButton != null)
			importButton.setEnabled(!readOnly);
		addButton.setEnabled(!readOnly);
		remAllButton.setEnabled(!readOnly);
		remButton.setEnabled(!readOnly);
		// Every button was just enabled without conditions, so manageButtons sets each back to
		// what the current selection allows; it does not touch import, which stays enabled.
		if (!readOnly) {
			manageButtons();
		}

	}

	/**
	 * Synchronized like manageButtons, while the widget work itself runs through syncExec.
	 */
	private synchronized void updateAll() {
		displaySelectionCount();
		manageButtons();
	}

	/**
	 * Manages the buttons effects
	 */
	@Override
	public synchronized void manageButtons() {
		// Recomputes enablement from the live table counts on the UI thread: add needs highlighted
		// left rows within the limit, remove needs highlighted right rows, add-all needs any left
		// row and remove-all needs any right row.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// With a limit, add is disabled when the highlighted left rows plus the rows
				// already on the right would go over it. For example, with maxSelectionNumber 5
				// and 3 rows on the right, highlighting 2 gives 5 and add stays enabled, while
				// highlighting 3 gives 6 and disables it; a negative limit never disables it.
				boolean selectionSizeExceeded = (maxSelectionNumber >= 0 && avTable.getSelectionCount() + selTable.getItemCount() > maxSelectionNumber);
				boolean avIsSelected = avTable.getSelectionCount() > 0;
				boolean selIsSelected = selTable.getSelectionCount() > 0;
				boolean avContainsElements = avTable.getItemCount() > 0;
				boolean selContainsElements = selTable.getItemCount() > 0;
				addButton.setEnabled(avIsSelected && !selectionSizeExceeded);
				remButton.setEnabled(selIsSelected);
				if (addAllButton != null)
					addAllButton.setEnabled(avContainsElements);
				remAllButton.setEnabled(selContainsElements);
			}
		});

	}

	@Override
	public void clearSelected() {
		// Only the right list and viewer change; count labels, buttons and listeners stay as they
		// were until listChange or manageButtons next runs.
		selListElements.clear();
		selTableViewer.refresh();
	}

	@Override
	public void clearUILists() {
		// selTableViewer belongs to this class, so it is refreshed here after the inherited
		// clearing.
		super.clearUILists();
		selTableViewer.refresh();
	}

	@Override
	public void makeSelectionIfSingle() {
		// nothing if multi selection mgmt

	}

	/**
	 * Stores the label and applies it at once when the right group exists.
	 */
	public void setRightGroupLabel(final String label) {
		rightLabel = label;
		if (selectedGroup != null) {
			selectedGroup.setText(rightLabel);
		}
	}
}
