/*
 * Gives each Port's text for the view's columns: the type for column 0 and the label for any other
 * index, with no images.
 */
package org.sytenia.portscanner.views;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.sytenia.portscanner.Port;

/**
 * The text of the view's two columns: Type, then Port.
 */
public class PortScannerLabelProvider extends LabelProvider implements ITableLabelProvider
{
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		// The cast throws ClassCastException if the viewer holds anything other than Port
		// elements.
		Port port = (Port) element;
		return columnIndex == 0 ? port.getType() : port.getLabel();
	}
}
