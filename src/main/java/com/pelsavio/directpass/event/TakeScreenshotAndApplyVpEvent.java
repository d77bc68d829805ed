package com.pelsavio.directpass.event;

/**
 * Take a screenshot of the vault password, then apply it (the storage permission was granted).
 */
public class TakeScreenshotAndApplyVpEvent {
}
