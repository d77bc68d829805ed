package stubs.server;

import java.security.SecureRandom;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's memory: accounts, the identity provider's codes and tokens, and the
 * Tower sessions. Callers hold the lock on this object.
 */
public class ServerState {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One account; masterPasswordTable stays null until a master password is created. */
    public static class Account {
        public final String email;
        public String password;
        public final String caid = randomHex(16);
        public String masterPasswordTable;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
        }

        /** The master-password hint given with the table. */
        public String masterPasswordHint;
        /** Set when a local-mode (trial) user moved to this account: settings taken over, local data uploaded. */
        public boolean fromLocalMode, localDataUploaded;
        /** Two-factor sign-in: the methods in order of preference ("sms", "email", "googleauth"); none = off. */
        public final List<String> mfaMethods = new ArrayList<>();
        public String mfaPhone = "";
        /** The authenticator app's shared key (TOTP, RFC 6238). */
        public final byte[] mfaAuthenticatorKey = randomBytes(20);
        /** The account's passwords (passcards) and vaults, as JSON objects. */
        public final JsonArray passcards = new JsonArray();
        public final JsonArray vaults = new JsonArray();
        /** The account's secure notes, as JSON objects. */
        public final JsonArray securenotes = new JsonArray();
        /** The hidden profile sent with the first master password {accountInfo, passwordInfo}. */
        public com.google.gson.JsonObject hiddenProfile;
        /** The account's licence has expired. */
        public boolean expired;
        /** The vault password of an account still on the legacy vault service; null once migrated (or never legacy). */
        public String legacyPin;
        /** The licence: its type and the days it has left (a new account: type 0, 30 days). */
        public int licenseType, licenseRemainDays = 30;
        /** The list sort orders the app last stored (passwords, notes). */
        public String sorting, noteSorting;
    }

    /** An access token the identity provider issued: whose and until when (epoch seconds). */
    static class Grant {
        final Account account;
        final long expiresAt;

        Grant(Account account, long expiresAt) {
            this.account = account;
            this.expiresAt = expiresAt;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> codes = new HashMap<>();
    final Map<String, Account> refreshTokens = new HashMap<>();
    final Map<String, Grant> accessTokens = new HashMap<>();
    /** Tower sessions: ci_session → account. */
    public final Map<String, Account> sessions = new HashMap<>();

    public Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
    }

    /** Creates the account; null if it exists. */
    public Account addAccount(String email, String password) {
        if (account(email) != null) {
            return null;
        }
        Account account = new Account(email, password);
        accounts.put(email.toLowerCase(Locale.ROOT), account);
        return account;
    }

    /** The account of an unexpired access token, or null. */
    Account accountOfAccessToken(String token) {
        Grant grant = accessTokens.get(token);
        return grant == null || grant.expiresAt < System.currentTimeMillis() / 1000 ? null : grant.account;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] randomBytes(int count) {
        byte[] b = new byte[count];
        RANDOM.nextBytes(b);
        return b;
    }

    /** Sessions the 2FA server's account check opened for an account with 2FA, until a code verifies. */
    final Map<String, Account> mfaSessions = new HashMap<>();
    /** The codes sent: "<ci_session> <method>" → the code. */
    public final Map<String, String> mfaCodes = new HashMap<>();
    /** When each code was sent (ms), for the re-send throttle. */
    final Map<String, Long> mfaCodeSentAt = new HashMap<>();

    /** A sign-in credential of the credential service. */
    public static class Credential {
        public final Account account;
        public final String clientToken;
        public boolean used;

        Credential(Account account, String clientToken) {
            this.account = account;
            this.clientToken = clientToken;
        }
    }

    /** Credentials by id. */
    public final Map<String, Credential> credentials = new HashMap<>();

    /** Session keys by device id. */
    public final Map<String, String> sessionKeys = new HashMap<>();
    /** A PIN code sent to an e-mail address the account asked to monitor. */
    public static class MonitorPin {
        public final Account account;
        public final String email;
        public final String pin;
        final long sentAt;
        /** Wrong codes tried; at MonitorPin.MAX_TRIES the code is used up. */
        public int failures;
        /** Set by the right code; the address stays verified. */
        public boolean verified;
        public static final int MAX_TRIES = 5;
        /** A code is good for ten minutes. */
        static final long LIFETIME_MS = 10 * 60 * 1000;

        MonitorPin(Account account, String email, String pin) {
            this.account = account;
            this.email = email;
            this.pin = pin;
            this.sentAt = System.currentTimeMillis();
        }
    }

    /** The monitored e-mail addresses' codes, by lower-cased address (the last code sent). */
    public final Map<String, MonitorPin> monitorPins = new HashMap<>();
    /** The key that signs the ID-security server's tokens. */
    final byte[] idSecurityKey = randomBytes(32);
    /** Shared passwords by share_id: the payload as uploaded, plus "owner" (the sharer's e-mail). */
    public final Map<String, com.google.gson.JsonObject> shares = new HashMap<>();
    /** The accounts' settings (list orders), by e-mail: {sorting, note_sorting}. */
    public final Map<String, com.google.gson.JsonObject> settings = new HashMap<>();
}
