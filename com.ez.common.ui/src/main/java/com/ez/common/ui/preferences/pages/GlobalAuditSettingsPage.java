package com.ez.common.ui.preferences.pages;

import com.ez.common.ui.internal.Messages;
import com.ez.eclient.preferences.ui.PreferenceStoreFactory;

import java.util.HashMap;

/**
 * Extension of {@link GlobalWebServicePrefPage} holding the global settings of the audit web service.
 * 
 */
public class GlobalAuditSettingsPage extends GlobalWebServicePrefPage {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n" + "5737-B16\n" + "© Copyright IBM Corp. 2003, 2017.\n"
            + "US Government Users Restricted Rights - Use, duplication or disclosure\n"
            + "restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

    /**
     * The page's ID.
     */
    public static final String PAGE_ID = "com.ibm.ez.audit.globalsettingspage";

    /**
     * Calls super constructor with the description and the audit preference store.
     */
    public GlobalAuditSettingsPage() {
        // prefKeys is filled only after the super constructor returns, so nothing the super
        // constructor runs can see these mappings.
        super(Messages.getString(GlobalAuditSettingsPage.class, "page.description"), PreferenceStoreFactory.createServerPreferences("general.webservice.audit"));
        init();
    }

    /** Maps the generic web service preference keys to the audit ones. */
    private void init() {
        // Maps each generic web service key to its audit-specific key in the audit store.
        prefKeys = new HashMap<String, String>();
        prefKeys.put(P_HOST, "audit.host");
        prefKeys.put(P_PORT, "audit.port");
        prefKeys.put(P_PROTOCOL, "audit.protocol");
        prefKeys.put(P_AUTH_TYPE, "audit.authentication.type");
        prefKeys.put(P_USER, "audit.authentication.username");
        prefKeys.put(P_PASW, "audit.authentication.password");
    }

    /** {@inheritDoc} */
    @Override
    protected String getGlobalPageID() {
        // No global page to link to. A header lookup with a null id matches no page, so no link is
        // added.
        return null;
    }
}
