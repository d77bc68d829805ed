package com.pelsavio.directpass.event;

/**
 * Leave the vault-password screenshot page.
 */
public class BackFromVpEvent {
}
