package com.pelsavio.directpass.event;

/**
 * Open the vault-password screenshot page.
 */
public class LaunchScreenshotUiEvent {
}
