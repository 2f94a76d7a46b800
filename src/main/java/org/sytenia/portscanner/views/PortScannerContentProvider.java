/*
 * Feeds a tree viewer from an array or collection input through ArrayContentProvider, and answers
 * every tree question as for a flat list.
 */
package org.sytenia.portscanner.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Gives the view's list of ports as the tree's top rows; the list is flat, so no row has children.
 */
public class PortScannerContentProvider extends ArrayContentProvider implements ITreeContentProvider
{
	public Object[] getChildren(Object parentElement) {
		return new Object[0];
	}

	public Object getParent(Object element) {
		// Null marks every element as a top row with no parent.
		return null;
	}

	public boolean hasChildren(Object element) {
		return false;
	}
}
