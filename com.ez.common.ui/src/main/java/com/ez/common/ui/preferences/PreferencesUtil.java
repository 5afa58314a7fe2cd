/*
 * Finds preference pages contributed to the org.eclipse.ui.preferencePages extension point by
 * extensions under two namespace prefixes, turns them into clickable links, and keeps the current
 * Environment as a serialized string in a preference store. Both lookups return a label-to-element
 * map, or null when nothing matches, and addLinksToPages accepts either result directly. The
 * environment methods share one static store guarded by LOCK. initialize must run before
 * getEnvironment or setEnvironment, which otherwise throw IllegalStateException, while getStore
 * just returns null.
 */
package com.ez.common.ui.preferences;

import com.ez.eclient.environment.Environment;
import com.ez.eclient.environment.persistence.Persister;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for preference pages and preferences.
 *
 *
 */
public class PreferencesUtil {
    public static final String COPYRIGHT =
            "\n\nLicensed Materials - Property of IBM\n" +
                    "5737-B16\n" +
                    "© Copyright IBM Corp. 2003, 2017.\n" +
                    "US Government Users Restricted Rights - Use, duplication or disclosure\n" +
                    "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    private static final Logger L = LoggerFactory.getLogger(PreferencesUtil.class);

    /**
     * Get the children of parent specified by id
     *
     * @param parentPageID
     *            parent's id
     * @return children map in label-element format
     */
    public static Map<String, IConfigurationElement> getChildrenPages(String parentPageID) {
        // Keyed by the page's name attribute, so two child pages with the same label collapse into
        // one entry.
        Map<String, IConfigurationElement> toAdd = new HashMap<String, IConfigurationElement>();
        IExtensionPoint ext = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.preferencePages");
        IExtension[] extensions = ext.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IExtension e = extensions[i];
            // Only extensions whose namespace starts with one of these two prefixes are
            // considered; pages from other plug-ins under the same category are never linked.
            if (e.getNamespaceIdentifier().startsWith("com.ez") || e.getNamespaceIdentifier().startsWith("com.ibm.ez")) {
                IConfigurationElement[] elems = e.getConfigurationElements();
                for (int j = 0; j < elems.length; j++) {
                    IConfigurationElement el = elems[j];
                    String categ = el.getAttribute("category");
                    // Matching ignores case. A missing category attribute yields null, which never
                    // matches. parentPageID itself must not be null.
                    if (parentPageID.equalsIgnoreCase(categ)) {
                        String name = el.getAttribute("name");
                        // A later page with the same label replaces the earlier one in the map,
                        // and the replaced page's id is the one logged, so the last page found
                        // wins.
                        IConfigurationElement existing = toAdd.put(name, el);
                        if (existing != null) {
                            L.warn("two pages with the same label; this will be ignored: {}", existing.getAttribute("id"));
                        }
                    }
                }
            }
        }
        // Null instead of an empty map tells callers that no child page exists; addLinksToPages
        // accepts null.
        return toAdd.isEmpty() ? null : toAdd;
    }

    /**
     * Retrieves the page identified by the pageId
     *
     * @param pageId
     *            the id of the page
     * @return the page. If a page cannot be found null is returned.
     */
    public static Map<String, IConfigurationElement> getPreferencePage(String pageId) {
        // Normally at most one page matches the id, but the map form lets the result go straight
        // to addLinksToPages.
        Map<String, IConfigurationElement> result = new HashMap<String, IConfigurationElement>();
        IExtensionPoint ext = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.preferencePages");
        IExtension[] extensions = ext.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IExtension e = extensions[i];
            if (e.getNamespaceIdentifier().startsWith("com.ez") || e.getNamespaceIdentifier().startsWith("com.ibm.ez")) {
                IConfigurationElement[] elems = e.getConfigurationElements();
                for (int j = 0; j < elems.length; j++) {
                    IConfigurationElement el = elems[j];
                    String elId = el.getAttribute("id");
                    // The id is compared ignoring case.
                    if (elId.equalsIgnoreCase(pageId)) {
                        String name = el.getAttribute("name");
                        IConfigurationElement existing = result.put(name, el);
                        if (existing != null) {
                            L.warn("two pages with the same label; this will be ignored: {}", existing.getAttribute("id"));
                        }
                    }
                }
            }
        }
        // Null when no page in the two namespaces has this id; createHeader on a local page then
        // shows no link.
        return result.isEmpty() ? null : result;
    }

    /**
     * Adds a link to each given preference page, sorted by label.
     *
     * @param toAdd
     *            map of page labels to page elements
     * @param parent
     *            composite
     */
    public static void addLinksToPages(Map<String, IConfigurationElement> toAdd, Composite parent) {
        // Null or empty input, as returned by the two lookups when nothing matches, adds no
        // controls.
        if (toAdd == null || toAdd.isEmpty()) return;
        List<String> sorted = new ArrayList<String>(toAdd.keySet());
        // Natural String order is case-sensitive, so a label starting with an upper-case letter
        // sorts before one starting with a lower-case letter: "Zeta" comes before "alpha".
        Collections.sort(sorted);
        for (String name : sorted) {
            IConfigurationElement el = toAdd.get(name);
            String categ = el.getAttribute("category");
            // Declared final so the listener below can capture the id of the page to open when the
            // link is clicked.
            final String target = el.getAttribute("id");
            L.trace("id={}", target);
            L.trace("category={}", categ);
            Link link = new Link(parent, SWT.NONE);
            // Wrapping the whole label in an anchor makes the entire text the clickable part of
            // the Link.
            String linkText = new StringBuilder("<A>").append(name).append("</A>").toString();
            link.setText(linkText);
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Turns the open workbench preference dialog to the target page, or opens one on
                    // it when the link is not in that dialog. The qualified name is needed because
                    // this class has the same simple name.
                    PreferenceDialog dialog = org.eclipse.ui.dialogs.PreferencesUtil.createPreferenceDialogOn(link.getShell(), target, null, null);
                    if (dialog.getShell() != link.getShell()) {
                        dialog.open();
                    }
                }
            });
            // Each link fills its row horizontally and spans two grid columns.
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
            data.horizontalSpan = 2;
            link.setLayoutData(data);
        }
    }

    // ----------- Main environment persistence methods -------------

    private static final Object LOCK = new Object();
    /**
     * Read and written only inside synchronized(LOCK).
     */
    private static IPreferenceStore PREF_STORE;

    /**
     * Sets the preference store in which the environment is persisted.
     */
    public static void initialize(IPreferenceStore prefStore) {
        // Replaces any earlier store; later reads see the new one.
        synchronized (LOCK) {
            PREF_STORE = prefStore;
        }
    }

    /**
     * Returns null until initialize has been called; unlike the environment methods, it does not
     * throw.
     */
    public static IPreferenceStore getStore() {
        IPreferenceStore store;
        synchronized (LOCK) {
            store = PREF_STORE;
        }
        return store;
    }

    /**
     * Gets the current environment.
     *
     * @return Current environment.
     *
     * @throws IllegalStateException
     *             If environment store is not initialized.
     */
    public static Environment getEnvironment() {
        Environment environment;
        synchronized (LOCK) {
            String strValue = null;
            Environment e = null;
            if (PREF_STORE == null) {
                throw new IllegalStateException("Not initialized.");
            }
            // getValue turns an empty stored string into null, so an unset preference skips
            // parsing and the method returns null.
            strValue = getValue(PREF_STORE, "environment");

            if (strValue != null) {
                try {
                    // A parse failure is only logged, so callers get null both for a missing
                    // environment and for an unreadable one.
                    e = Persister.readEnvironment(new StringReader(strValue));
                } catch (Exception ex) {
                    L.error("Can't read persisted environment.", ex);
                }
            }
            environment = e;
        }
        return environment;
    }

    public static void setEnvironment(Environment e) {
        synchronized (LOCK) {
            if (PREF_STORE == null) {
                throw new IllegalStateException("Not initialized.");
            }
            if (e == null) {
                // Null resets the key to the store's default rather than removing it; with an
                // empty default, getEnvironment then returns null.
                PREF_STORE.setValue("environment", PREF_STORE.getDefaultString("environment"));
            } else {
                // The environment is serialized fully before the store is touched, so a write
                // failure leaves the stored value unchanged.
                StringWriter w = new StringWriter();
                try {
                    Persister.writeEnvironment(e, w);
                } catch (IOException ex) {
                    throw new RuntimeException("Can't write preferences.", ex);
                }
                PREF_STORE.setValue("environment", w.toString());
            }
        }
    }

    /**
     * Treats an empty string the same as a missing value, since getString yields an empty string
     * rather than null for unset keys.
     */
    private static String getValue(IPreferenceStore s, String key) {
        String strValue = s.getString(key);
        if (strValue != null && strValue.length() == 0) {
            strValue = null;
        }

        return strValue;
    }

}
