/*
 * Serial port whose label is its name and whose type is the localized serial text.
 */
package org.sytenia.portscanner;

public class PortSerial extends Port {
	private final String portName;

	public PortSerial(String portName) {
		this.portName = portName;
	}

	public String getType() {
		return Messages.PortSerial_Serial;
	}

	public String getLabel() {
		return portName;
	}
}
