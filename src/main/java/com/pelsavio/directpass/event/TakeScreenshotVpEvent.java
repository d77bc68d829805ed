package com.pelsavio.directpass.event;

/**
 * Take a screenshot of the vault password.
 */
public class TakeScreenshotVpEvent {
}
