package com.ironsource.mediationsdk.logger;

/**
 * A log event handed to the log listeners; the relay passes it on as it is.
 */
public class LogEvent {
}
