/*
 * Holds the names for two keep-alive processes as final fields set once in the constructors.
 * DaemonClient reads only the second configuration's service name and starts that service.
 */
package com.prisario.push;

/**
 * The two keep-alive processes: each names its process, service and receiver.
 */
public class DaemonConfigurations {
    public final DaemonConfiguration first;
    public final DaemonConfiguration second;

    public DaemonConfigurations(DaemonConfiguration first, DaemonConfiguration second) {
	this.first = first;
	this.second = second;
    }

    /**
     * Each name is a plain string that nothing here checks, so a wrong class name fails only when
     * something uses it.
     */
    public static class DaemonConfiguration {
	public final String processName;
	public final String serviceName;
	public final String receiverName;

	public DaemonConfiguration(String processName, String serviceName, String receiverName) {
	    this.processName = processName;
	    this.serviceName = serviceName;
	    this.receiverName = receiverName;
	}
    }
}
