package com.ez.common.ui.listselection;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A handler for long running operations launched from wizards.
 * 
 * 
 */
public class WizardLongOpeerationHandler implements IOperationHandler {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" + "5737-B16\n" + "© Copyright IBM Corp. 2003, 2016.\n"
                    + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
                    + "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final Logger L = LoggerFactory.getLogger(WizardLongOpeerationHandler.class);

    private boolean fork;
    private boolean cancelable;
    private IWizard wizard;

    /**
     * Constructor.
     * 
     * @param fork
     *            If true, the runnable will be run in a separate thread and methods on this object will return immediately. If false, the runnable will be run in the current thread, and methods only return after the runnable has finished.
     * @param cancelable
     *            If true, a cancel button will be displayed allowing the user to cancel the operation.
     * @param wizard
     *            the wizard whose container runs the operation
     */
    public WizardLongOpeerationHandler(boolean fork, boolean cancelable, IWizard wizard) {
        this.fork = fork;
        this.cancelable = cancelable;
        this.wizard = wizard;
    }

    @Override
    public void execute(IRunnableWithProgress runnable) {
        try {
            // With fork false this call returns only after the runnable has finished.
            wizard.getContainer().run(fork, cancelable, runnable);
        } catch (InvocationTargetException e) {
            L.error("", e);
        } catch (InterruptedException e) {
            L.error("", e);
        }
    }
}
