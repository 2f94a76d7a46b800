/*
 * Declares the view's localized column and action strings; the static block fills each public
 * static String field from the views messages bundle by matching field names.
 */
package org.sytenia.portscanner.views;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "org.sytenia.portscanner.views.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle to receive its text.
     */
    public static String PortScannerView_Port;
    public static String PortScannerView_Start;
    public static String PortScannerView_Stop;
    public static String PortScannerView_Type;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
