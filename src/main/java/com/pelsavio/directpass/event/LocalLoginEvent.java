package com.pelsavio.directpass.event;

/**
 * The cloud account's master password typed on the local sign-in's PIN page, or "" when the user
 * cancelled it.
 */
public class LocalLoginEvent {
    public String strUserInputPMstr;

    public LocalLoginEvent(String strUserInputPMstr) {
        this.strUserInputPMstr = strUserInputPMstr;
    }
}
