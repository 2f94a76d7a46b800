/*
 * Base type for a detected port, exposing a type and label.
 */
package org.sytenia.portscanner;

public abstract class Port {
    public abstract String getType();
    public abstract String getLabel();
}
