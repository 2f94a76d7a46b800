/*
 * Lists the system paths of all serial ports that jSerialComm finds at the moment of the call, one
 * per port, in its order.
 */
package org.sytenia.portscanner.serial;

import com.fazecast.jSerialComm.SerialPort;

/**
 * The machine's serial ports, read through jSerialComm.
 */
public class Serial {
	/**
	 * The paths of the serial ports present now, such as /dev/ttyUSB0.
	 */
	public static String[] list() {
		SerialPort[] ports = SerialPort.getCommPorts();
		// The array is empty when no port is found.
		String[] names = new String[ports.length];
		for(int i = 0; i < ports.length; i++) {
			names[i] = ports[i].getSystemPortPath();
		}
		return names;
	}
}
