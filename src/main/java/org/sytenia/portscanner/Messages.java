/*
 * Declares localized message strings; the static block fills each public static String field from
 * the messages bundle by field name.
 */
package org.sytenia.portscanner;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "org.sytenia.portscanner.messages"; //$NON-NLS-1$

    public static String PortSerial_Serial;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
