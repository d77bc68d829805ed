package com.pelsavio.directpass.event;

/**
 * Apply the vault password without a screenshot (the storage permission was refused).
 */
public class ApplyVpEvent {
}
