package com.pelsavio.directpass.event;

/**
 * Start the biometric set-up of the new vault password again.
 */
public class RestartFirstTimeBioAuthEvent {
}
