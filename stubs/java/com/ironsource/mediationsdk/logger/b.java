/* Stand-in for ironSource's error (com.ironsource.mediationsdk.logger), obfuscated as the game names it. */
package com.ironsource.mediationsdk.logger;

public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
