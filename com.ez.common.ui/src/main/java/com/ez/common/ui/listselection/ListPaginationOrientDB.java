/*
 * A two-list selection widget: the available list comes from the superclass's paged table, and a
 * second table on the right shows the chosen items. The buttons move elements between
 * avListElements and selListElements. Each move follows the same order: read the table selection
 * on the UI thread with syncExec, then run the move as an IRunnableWithProgress, then refresh both
 * tables on the UI thread, then fire listChange and recompute the button states with
 * manageButtons. A move of 300 or more items goes to operationWorker when one is set; a smaller
 * move runs inline. The Builder copies its options into the instance before init, because the
 * buttons are built according to those options.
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
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface component for selecting items from a list of possible items.
 * 
 */
public class ListPaginationOrientDB<T extends Listable> extends AbstractPaginationOrientDB<Listable> {

	private static final Logger L = LoggerFactory.getLogger(ListPaginationOrientDB.class);

	/**
	 * Cut-off for handing a move to operationWorker. A move of 299 selected items runs inline, and
	 * one of 300 is passed to operationWorker.execute when operationWorker is not null.
	 */
	protected static final int MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER = 300;

	/**
	 * Frames the selected table. Its title is set in init and can be changed later through
	 * setRightGroupLabel.
	 */
	private Group selectedGroup;
	private Table selTable;
	private TableViewer selTableViewer;
	/**
	 * Kept in a field so that setReadOnly can detach this exact instance and attach it again.
	 */
	private AvailableObjectSelectionListener avSelectionListener;

	private Button addButton;
	private Button remButton;
	/**
	 * Created only when maxSelectionNumber is negative at build time; otherwise it stays null,
	 * which is why it is null-checked elsewhere.
	 */
	private Button addAllButton;
	private Button remAllButton;
	/**
	 * Created only when useImport is true while the buttons are built; otherwise it stays null.
	 */
	private Button importButton;

	private SelectedObjectSelectionListener selSelectionListener;
	private Image imageButonForeward; // ->
	private Image imageButonBackward; // <-
	private Image imageButonFForeward; // -->
	private Image imageButonBBackward; // <--
	private Image imageImport;
	/**
	 * Reused for each icon that init loads.
	 */
	private ImageDescriptor desc;
	/**
	 * Custom title for the selected group; when it is null, init uses the localized default built
	 * from the object type.
	 */
	private String rightLabel;
	/**
	 * A negative value means no cap. With a value of zero or more, manageButtons disables the add
	 * button when the available table's selected rows plus the selected table's rows would exceed
	 * it. For example, with a cap of 5, 3 chosen items and 3 highlighted rows, 6 > 5, so the add
	 * button is disabled.
	 */
	private int maxSelectionNumber = -1;

	/**
	 * Optional runner for large moves; when it is null, every move runs inline on the calling
	 * thread.
	 */
	private IOperationHandler operationWorker;

	/**
	 * builder class for the List Selection UI
	 *
	 * @param <T> the type of the {@link Listable} elements in the lists
	 */
	public static class Builder<T extends Listable> {

		/**
		 * Options held until createInstance; useFilters, useImport and the cap default to off, off
		 * and -1.
		 */
		private Composite parent;
		private String objectType;
		protected boolean useFilters = false;
		protected boolean useImport = false;
		private int maxSelectionNumber = -1;
		private IOperationHandler operationHandler;

		/**
		 *
		 * @param parent     the parent {@link Composite} to paint on, never {@code null}
		 * @param objectType the type of the listed objects, never {@code null}
		 */
		public Builder(final Composite parent, final String objectType) {
			// Both arguments are checked here, so a bad value fails when the builder is created
			// rather than when the widget is built.
			if (parent == null) {
				throw new IllegalArgumentException("parent must not be null");
			}

			if (objectType == null) {
				throw new IllegalArgumentException("objectType must not be null");
			}

			this.parent = parent;
			this.objectType = objectType;
		}

		/**
		 * Set the useFilters flag for the searching mask,
		 *
		 * @param useFilters the useFilters flag for the searching mask
		 * @return a reference to a builder
		 */
		public Builder<T> useFilters(final boolean useFilters) {
			this.useFilters = useFilters;
			return this;
		}

		/**
		 * Set the useImport flag for the searching mask,
		 *
		 * @param useImport the import button flag for importing AvailableList form File
		 * @return a reference to a builder
		 */
		public Builder<T> useImport(final boolean useImport) {
			this.useImport = useImport;
			return this;
		}

		/**
		 * A negative value keeps the add-all button and sets no cap. Zero or more drops the
		 * add-all button and limits how many items the add button lets through.
		 */
		public Builder<T> maxSelectionNumber(final int maxSelectionNumber) {
			this.maxSelectionNumber = maxSelectionNumber;
			return this;
		}

		/**
		 * Stored as operationHandler and handed over as operationWorker; it receives only moves of
		 * 300 or more items.
		 */
		public Builder<T> operationWorker(final IOperationHandler operationWorker) {
			this.operationHandler = operationWorker;
			return this;
		}

		/**
		 * Create an instance of {@link ListPaginationOrientDB}.
		 *
		 * @return a valid instance of {@link ListPaginationOrientDB}
		 */
		public ListPaginationOrientDB<T> createInstance() {
			// Uses the private constructor so that nothing is built yet. The options must be in
			// place before init, because createButtonsGroup reads useImport and maxSelectionNumber
			// while creating the buttons. Each call builds a new widget on the same parent.
			ListPaginationOrientDB<T> listSelectionUI = new ListPaginationOrientDB<T>();
			listSelectionUI.useFilters = this.useFilters;
			listSelectionUI.useImport = this.useImport;
			listSelectionUI.maxSelectionNumber = maxSelectionNumber;
			listSelectionUI.operationWorker = operationHandler;
			listSelectionUI.init(objectType, parent);
			return listSelectionUI;
		}

	}

	/**
	 * Private constructor used by the builder.
	 */
	private ListPaginationOrientDB() {
		// do nothing
	}

	/**
	 * Builds at once with the given filter flag, no import button, no cap and no operation
	 * handler.
	 */
	public ListPaginationOrientDB(Composite parent, String objectType, boolean useFilters) {
		this.useFilters = useFilters;
		init(objectType, parent);
	}

	/**
	 * Like the filter-only constructor, but also sets the import flag before init so that the
	 * import button is created when it is true.
	 */
	public ListPaginationOrientDB(Composite parent, String objectType, boolean useFilters, boolean useImport) {
		this.useFilters = useFilters;
		this.useImport = useImport;
		init(objectType, parent);
	}

	/**
	 * @param parent not null parent Composite
	 */
	public ListPaginationOrientDB(Composite parent, String objectType) {
		// Builds at once with the default options: no cap, so the add-all button exists, and no
		// operation handler.
		init(objectType, parent);
	}

	/**
	 * Calls super.init first. The icons are loaded before createButtonsGroup so that each button
	 * gets its image when it is created. The listener is attached to the available table for both
	 * key-up and selection events, so the button states follow keyboard and mouse changes.
	 */
	@Override
	protected void init(String objectType, Composite parent) {
		super.init(objectType, parent);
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

		avSelectionListener = new AvailableObjectSelectionListener();
		avTable.addListener(SWT.KeyUp, avSelectionListener);
		avTable.addSelectionListener(avSelectionListener);

		// Created before selectedGroup, so the button column comes ahead of the selected list in
		// the panel's grid order.
		createButtonsGroup(panel);

		selectedGroup = new Group(panel, SWT.NONE);
		String lbl = (rightLabel != null ? rightLabel
				: Messages.getString(ListPaginationOrientDB.class, "selected.label", new String[] { objectType }));
		selectedGroup.setText(lbl);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 5;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		selectedGroup.setLayoutData(data);
		GridLayout gl = new GridLayout();
		gl.marginTop = 10;
		selectedGroup.setLayout(gl);

		// The viewer's input is the selListElements list itself, so later changes to that list
		// appear after a refresh. Hash lookup speeds up mapping elements to table items.
		selTableViewer = new TableViewer(selectedGroup,
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.VIRTUAL);
		selTableViewer.setUseHashlookup(true);
		selTableViewer.setContentProvider(new EZListContentProvider());
		selTableViewer.setLabelProvider(new EZListLabelProvider());
		selTableViewer.setSorter(new EZListViewerSorter());

		selTableViewer.addSelectionChangedListener(new EZListSelectionChangedListener());
		selTableViewer.setInput(selListElements);

		selTable = selTableViewer.getTable();
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		data.verticalAlignment = GridData.FILL;
		selTable.setLayoutData(data);
		// The selected table gets the same key-up and selection hook as the available table, so
		// either table's changes re-run manageButtons.
		selSelectionListener = new SelectedObjectSelectionListener();
		selTable.addListener(SWT.KeyUp, selSelectionListener);
		selTable.addSelectionListener(selSelectionListener);
		selTable.addKeyListener(new FastKeySelectionOnList(selTable));
	}

	/**
	 * The panel fills its parent through FormData. On each resize, its left edge is reset to 129
	 * pixels while visibleExpandedFrame is true, and to LEFT_ICONS_WIDTH otherwise. The panel's
	 * GridLayout has HORIZ_SPAN_ALL equal-width columns and no horizontal gap.
	 */
	@Override
	protected void createMainComposite2Lists(Composite parent) {
		panel = new Composite(parent, parent.getStyle());
		panel.addControlListener(new ControlAdapter() {

			@Override
			public void controlResized(ControlEvent e) {

				if (visibleExpandedFrame) {
					FormData data = (FormData) panel.getLayoutData();
					data.left = new FormAttachment(0, 129);
					panel.setLayoutData(data);

				} else {
					FormData data = (FormData) panel.getLayoutData();
					data.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
					panel.setLayoutData(data);

				}
			}
		});
		GridLayout gl = new GridLayout(HORIZ_SPAN_ALL, true);
		gl.horizontalSpacing = 0;
		panel.setLayout(gl);

		FormData fData = new FormData();
		fData.top = new FormAttachment(0, 0);
		fData.bottom = new FormAttachment(100, 0);
		fData.left = new FormAttachment(0, LEFT_ICONS_WIDTH);
		fData.right = new FormAttachment(100, 0);
		panel.setLayoutData(fData);
	}

	/**
	 * Stores the list as allObjects and appends it to avListElements without clearing first. A
	 * null or empty list skips the paging step, but the toolbar text, refresh, first-row selection
	 * and button update still run.
	 */
	@Override
	public void setAvailable(List available) {
		allObjects = available;
		if (allObjects != null && allObjects.size() > 0) {
			avListElements.addAll(allObjects);
			// More than 14 elements shows only the current page of 15. With 40 elements, the item
			// count is 15 and the input is a copy of the page's 15.
			if (avListElements.size() > 14) {
				avTableViewer.setItemCount(15);
			} else {
				avTableViewer.setItemCount(avListElements.size());
			}
			showCurrentPage();
		}
		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}
		avTableViewer.refresh();
		if (avListElements.size() > 0) {
			avTable.select(0);
		}
		manageButtons();
	}

	/**
	 * Replaces the available contents. Unlike setAvailable, the item count here is the full list
	 * size, not capped at 15. It then reselects the first row, updates the buttons and lays out
	 * parentComposite and its parent again.
	 */
	@Override
	public void setAvList(List available) {
		avListElements.clear();
		avListElements.addAll(available);
		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}
		// An empty list is shown too, so no rows stay from the last list.
		avTableViewer.setItemCount(avListElements.size());
		showCurrentPage();
		if (avListElements.size() > 0) {
			avTable.select(0);
		}
		manageButtons();
		panel.redraw();
		panel.update();
		parentComposite.pack();
		parentComposite.getParent().layout();
	}

	/**
	 * Replaces the chosen contents. It selects the first row before refresh and sets no item
	 * count; setSelList, by contrast, sets the count first and selects after refresh.
	 */
	@Override
	public void setSelected(List selected) {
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

	@Override
	public void setSelList(List selected) {
		selListElements.clear();
		selListElements.addAll(selected);
		if (visibleExpandedFrame) {
			setText4ToolItems();
		} else {
			setEmptyText4ToolItems();
		}
		// The selected table is created with SWT.VIRTUAL, so its item count is set to the list
		// size before refresh; for example, 12 chosen items give 12 rows.
		selTableViewer.setItemCount(selListElements.size());
		selTableViewer.refresh();
		if (selListElements.size() > 0) {
			selTable.select(0);
		}
		manageButtons();
		panel.redraw();
		panel.update();
		parentComposite.pack();
		parentComposite.getParent().layout();
	}

	/**
	 * Builds the vertical button column: add, then add-all (only with no cap), remove, remove-all,
	 * and import (only when useImport is true). The negative vertical indent lifts the column by
	 * 25 pixels.
	 */
	@Override
	protected void createButtonsGroup(Composite parent) {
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
		addButton.addSelectionListener(new SelectionAdapter() {

			// A one-slot array through which the syncExec runnable hands the selection back. It is
			// a field of this listener, so every click overwrites it before using it.
			final ISelection[] selectionArray = new ISelection[1];

			@Override
			public void widgetSelected(SelectionEvent e) {
				Runnable readSelection = new Runnable() {

					@Override
					public void run() {
						selectionArray[0] = avTableViewer.getSelection();
					}

				};
				// syncExec blocks until the selection has been read on the UI thread, so the move
				// below always sees this click's selection.
				Display.getDefault().syncExec(readSelection);
				IRunnableWithProgress runnable = new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListPaginationOrientDB.class, "updating.wizard.page"));

						StructuredSelection sel = (StructuredSelection) selectionArray[0];
						Object[] se = sel.toArray();
						SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
						monitor.subTask(Messages.getString(ListPaginationOrientDB.class, "refresh.page"));
						// Collects only the elements that were newly added to the chosen list. For
						// example, with A and B highlighted and B already chosen, A moves, while B
						// stays in the available list.
						ArrayList<Listable> removed = new ArrayList<>();
						for (int i = 0; i < se.length; i++) {
							T listElement = (T) se[i];
							if (!selListElements.contains(listElement)) {
								selListElements.add(listElement);
								removed.add(listElement);
							}
							monitor.worked(1);
						}
						// Removes the moved elements from the available list in one pass, after
						// every element has been checked.
						avListElements.removeAll(removed);
					}
				};

				// Chooses how the move runs: 300 or more highlighted items with a handler go to
				// operationWorker, and anything else runs inline.
				if (operationWorker != null && ((StructuredSelection) selectionArray[0])
						.size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
					operationWorker.execute(runnable);
				} else {
					// The inline run uses a NullProgressMonitor. Its declared exceptions are only
					// logged, and the refresh below still follows.
					try {
						runnable.run(new NullProgressMonitor());
					} catch (InvocationTargetException e1) {
						L.error("", e1);
					} catch (InterruptedException e1) {
						L.error("", e1);
					}
				}

				// After the move, the first available row is selected. The selected table's
				// selection is cleared before the moved elements are selected in the selected
				// viewer, so only they are highlighted on the right.
				Runnable refreshTables = new Runnable() {

					@Override
					public void run() {
						selTableViewer.refresh();
						showCurrentPage();
						if (avTable.getItemCount() > 0) {
							avTable.setSelection(0);
						}
						selTableViewer.getTable().setSelection(new int[] {});
						selTableViewer.setSelection(selectionArray[0]);

					}
				};
				Display.getDefault().syncExec(refreshTables);

				// Fired after the refresh, because listChange counts the rows in selTable.
				listChange();
				manageButtons();
			}

		});
		// Add-all exists only without a cap, since moving every available row could exceed a
		// limit.
		if (maxSelectionNumber < 0) {
			addAllButton = new Button(buttonsGroup, SWT.PUSH);
			addAllButton.setImage(imageButonFForeward);
			addAllButton.setEnabled(false);
			data = new GridData();
			data.verticalAlignment = SWT.CENTER;
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.heightHint = 23;
			addAllButton.setLayoutData(data);
			addAllButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					final ISelection[] selectionArray = new ISelection[1];
					Runnable readSelection = new Runnable() {

						@Override
						public void run() {
							// Selects every row the available table holds at that moment and reads
							// the viewer selection from it. The move then works on that selection
							// exactly as the add button does.
							avTable.selectAll();
							selectionArray[0] = avTableViewer.getSelection();
						}
					};
					Display.getDefault().syncExec(readSelection);
					IRunnableWithProgress runnable = new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor pmonitor) {
							pmonitor.setTaskName(
									Messages.getString(ListPaginationOrientDB.class, "updating.wizard.page"));
							StructuredSelection sel = (StructuredSelection) selectionArray[0];
							Object[] se = sel.toArray();
							SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
							monitor.subTask(Messages.getString(ListPaginationOrientDB.class, "refresh.page"));
							ArrayList<Listable> removed = new ArrayList<>();
							for (int i = 0; i < se.length; i++) {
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

					if (operationWorker != null && ((StructuredSelection) selectionArray[0])
							.size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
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

					Runnable refreshTables = new Runnable() {

						@Override
						public void run() {
							selTableViewer.refresh();
							showCurrentPage();
							selTableViewer.getTable().setSelection(new int[] {});
							selTableViewer.setSelection(selectionArray[0]);
						}
					};
					Display.getDefault().syncExec(refreshTables);

					listChange();
					manageButtons();
				}

			});
		}
		// remove button, move the selected items from right list to left list
		remButton = new Button(buttonsGroup, SWT.PUSH);
		remButton.setImage(imageButonBackward);
		// Each button has its own layout data, since GridLayout caches a size in it.
		remButton.setLayoutData(GridDataFactory.copyData(data));
		remButton.setEnabled(false);
		data.heightHint = 23;
		// Moves the highlighted chosen items back to the available list, following the same read,
		// move, refresh order as the add button.
		remButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final ISelection[] selectionArray = new ISelection[1];
				Runnable readSelection = new Runnable() {

					@Override
					public void run() {
						selectionArray[0] = selTableViewer.getSelection();
					}

				};
				Display.getDefault().syncExec(readSelection);

				IRunnableWithProgress runnable = new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListPaginationOrientDB.class, "updating.wizard.page"));

						StructuredSelection sel = (StructuredSelection) selectionArray[0];
						Object[] se = sel.toArray();
						SubMonitor monitor = SubMonitor.convert(pmonitor, se.length);
						monitor.subTask(Messages.getString(ListPaginationOrientDB.class, "refresh.page"));
						// Only elements not already in the available list are moved and counted as
						// progress; the others stay in the chosen list.
						ArrayList<T> removed = new ArrayList<>();
						for (int i = 0; i < se.length; i++) {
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

				if (operationWorker != null && ((StructuredSelection) selectionArray[0])
						.size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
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

				Runnable refreshTables = new Runnable() {

					@Override
					public void run() {

						// Re-pages the available list before the selected list is refreshed, then
						// selects the first remaining chosen row.
						showCurrentPage();
						selTableViewer.refresh();
						if (selTable.getItemCount() > 0) {
							selTable.setSelection(0);
						}
						// Highlights the returned elements in the available viewer, using a new
						// selection built from their list.
						avTableViewer.getTable().setSelection(new int[] {});
						avTableViewer.setSelection(new StructuredSelection(((StructuredSelection) selectionArray[0]).toList()));
					}
				};
				Display.getDefault().syncExec(refreshTables);

				listChange();
				manageButtons();
			}

		});

		remAllButton = new Button(buttonsGroup, SWT.PUSH);
		remAllButton.setImage(imageButonBBackward);
		remAllButton.setLayoutData(GridDataFactory.copyData(data));
		remAllButton.setEnabled(false);
		data.heightHint = 23;
		// Returns every chosen item. selectAll makes the read selection cover all rows, which is
		// used only for the 300-item threshold and for highlighting afterwards.
		remAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final ISelection[] selectionArray = new ISelection[1];
				Runnable readSelection = new Runnable() {

					@Override
					public void run() {
						selTable.selectAll();
						selectionArray[0] = selTableViewer.getSelection();
					}
				};
				Display.getDefault().syncExec(readSelection);
				IRunnableWithProgress runnable = new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor pmonitor) {
						pmonitor.setTaskName(Messages.getString(ListPaginationOrientDB.class, "updating.wizard.page"));
						SubMonitor monitor = SubMonitor.convert(pmonitor, selListElements.size());
						monitor.subTask(Messages.getString(ListPaginationOrientDB.class, "refresh.page"));
						// Iterates selListElements itself rather than the read selection. Each
						// element goes back to the available list unless it is already there, and
						// every element counts one unit of progress.
						for (Listable o : selListElements) {
							if (!avListElements.contains(o)) {
								avListElements.add(o);
							}
							monitor.worked(1);
						}
						// The list is cleared only after the loop; removing elements during the
						// for-each would break the iteration of a standard Java list.
						selListElements.clear();
					}
				};
				if (operationWorker != null && ((StructuredSelection) selectionArray[0])
						.size() >= MIN_SELECTION_SIZE_VALUE_TO_ACTIVATE_OPERATION_HANDLER) {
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

				Runnable refreshTables = new Runnable() {

					@Override
					public void run() {
						showCurrentPage();
						selTableViewer.refresh();
						avTableViewer.getTable().setSelection(new int[] {});
						avTableViewer.setSelection(selectionArray[0]);
					}
				};

				Display.getDefault().syncExec(refreshTables);
				listChange();
				manageButtons();
			}

		});

		// Import button for adding available items form File
		if (useImport) {
			// The import button always gets its own GridData, and it is enabled from the start.
			data = new GridData();
			data.verticalAlignment = SWT.CENTER;
			data.horizontalAlignment = GridData.FILL;
			data.grabExcessHorizontalSpace = true;
			data.heightHint = 23;
			importButton = new Button(buttonsGroup, SWT.PUSH);
			importButton.setImage(imageImport);
			importButton.setLayoutData(data);
			importButton.setEnabled(true);
			importButton.setToolTipText(Messages.getString(ListPaginationOrientDB.class, "import.tooltip"));

			importButton.setLayoutData(data);
			importButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					Shell shell = Display.getDefault().getActiveShell();
					FileDialog fd = new FileDialog(shell);
					// A cancelled dialog returns null and changes nothing, but listChange and
					// manageButtons still run after it.
					String fName = fd.open();
					if (fName != null) {
						// Both table selections are cleared before any imported items are moved.
						avTable.deselectAll();
						selTable.deselectAll();
						BufferedReader br = null;
						ArrayList<Listable> removed = new ArrayList<>();
						try {
							br = new BufferedReader(new FileReader(new File(fName)));
							String vName;
							// Each line is trimmed and blank lines are skipped. A line matches an
							// available element when it equals that element's listable name
							// exactly, and every match that is not already chosen moves. For
							// example, a line " foo " matches every element named "foo".
							while ((vName = br.readLine()) != null) {
								vName = vName.trim();
								if (!vName.isEmpty()) {
									// Loops over the available list while only adding to the
									// chosen list; removal waits for the finally block, so this
									// iteration is not disturbed.
									for (Listable item : avListElements) {
										if (vName.equals(item.getListableName())) {
											if (!selListElements.contains(item)) {
												selListElements.add(item);
												removed.add(item);
											}
										}
									}
								}
							}
						} catch (Exception ex) {
							L.error("could not load file {}", fName, ex);
						} finally {
							// Items moved before a read error leave the available list too.
							avListElements.removeAll(removed);
							if (br != null) {
								try {
									br.close();
								} catch (IOException ex1) {
									L.error("can't close {}", fName, ex1);
								}
							}
						}
						// Refreshes only after a file was picked, so a cancelled dialog leaves the
						// tables untouched.
						selTableViewer.refresh();
						showCurrentPage();

					}
					listChange();
					manageButtons();
				}
			});
		}
	}

	/**
	 * Key-up, selection and default-selection events on the available table all re-run the button
	 * state check.
	 */
	private class AvailableObjectSelectionListener implements Listener, SelectionListener {

		@Override
		public void handleEvent(Event event) {
			updateAll();

		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			updateAll();

		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			updateAll();

		}

	}

	/**
	 * The selected table's events re-run the same check as the available table's.
	 */
	private class SelectedObjectSelectionListener implements Listener, SelectionListener {

		@Override
		public void handleEvent(Event event) {
			updateAll();

		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			updateAll();
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			updateAll();
		}

	}

	/**
	 * fire the list change event
	 */
	@Override
	public void listChange() {
		// The event carries the number of rows in selTable. The listener count is read once before
		// the loop, so a listener added during dispatch is not called in this round.
		ListChangeEvent changeEvent = new ListChangeEvent(this, selTable.getItemCount());
		int size = changeListeners.size();
		for (int i = 0; i < size; i++) {
			ListChangeListener listener = changeListeners.elementAt(i);
			listener.listChangeEventHappend(changeEvent);
		}
	}

	/**
	 * Read-only mode detaches both listeners and disables every button, including add-all and
	 * import when they exist. Leaving read-only mode re-attaches each listener only if it is
	 * missing from the table's key-up listeners, then enables all buttons. After that,
	 * manageButtons narrows the move buttons to what the tables currently allow, while the import
	 * button stays enabled.
	 */
	@Override
	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			avTable.removeListener(SWT.KeyUp, avSelectionListener);
			selTable.removeListener(SWT.KeyUp, selSelectionListener);
			avTable.removeSelectionListener(avSelectionListener);
			selTable.removeSelectionListener(selSelectionListener);

		} else {
			if (!Arrays.asList(avTable.getListeners(SWT.KeyUp)).contains(avSelectionListener)) {
				avTable.addListener(SWT.KeyUp, avSelectionListener);
				avTable.addSelectionListener(avSelectionListener);
			}
			if (!Arrays.asList(selTable.getListeners(SWT.KeyUp)).contains(selSelectionListener)) {
				selTable.addListener(SWT.KeyUp, selSelectionListener);
				selTable.addSelectionListener(selSelectionListener);
			}
		}
		if (addAllButton != null) {
			addAllButton.setEnabled(!readOnly);
		}
		// An import would change the selection too.
		if (importButton != null) {
			importButton.setEnabled(!readOnly);
		}
		addButton.setEnabled(!readOnly);
		remAllButton.setEnabled(!readOnly);
		remButton.setEnabled(!readOnly);
		if (!readOnly) {
			manageButtons();
		}
	}

	/**
	 * Called by both table listeners; it delegates to manageButtons.
	 */
	private synchronized void updateAll() {
		manageButtons();
	}

	/**
	 * The update runs through syncExec on the default display, so the widgets are read and changed
	 * on the UI thread. The caller waits until the update is done.
	 */
	@Override
	public synchronized void manageButtons() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The cap counts the available table's highlighted rows plus every chosen row.
				// With no cap (a negative value), this is always false.
				boolean selectionSizeExceeded = (maxSelectionNumber >= 0) && (avTable.getSelectionCount() + selTable.getItemCount() > maxSelectionNumber);

				addButton.setEnabled(avTable.getSelectionCount() > 0 && !selectionSizeExceeded);
				remButton.setEnabled(selTable.getSelectionCount() > 0);
				if (addAllButton != null) {
					// Add-all is enabled whenever the available table has any row, whatever is
					// highlighted.
					addAllButton.setEnabled(avTable.getItemCount() > 0);
				}
				remAllButton.setEnabled(selTable.getItemCount() > 0);

			}
		};
		Display.getDefault().syncExec(r);

	}

	/**
	 * clear the selected list
	 */
	@Override
	public void clearSelected() {
		// Clears only the chosen list and refreshes its viewer; it neither fires listChange nor
		// updates the buttons.
		selListElements.clear();
		selTableViewer.refresh();
	}

	/**
	 * clear the selected and available list for the ListPagination
	 */
	@Override
	public void clearUILists() {
		// The superclass clears the lists; the selected viewer is refreshed here so that its rows
		// follow.
		super.clearUILists();
		selTableViewer.refresh();
	}

	/**
	 * Does nothing in this implementation.
	 */
	@Override
	public void makeSelectionIfSingle() {
	}

	/**
	 * set selected list label
	 *
	 * @param label the label
	 */
	public void setRightGroupLabel(String label) {
		// Stores the label. The group title changes at once if the group already exists.
		rightLabel = label;
		if (selectedGroup != null) {
			selectedGroup.setText(rightLabel);
		}
	}
}
