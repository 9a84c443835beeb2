package com.melralor.mooestroudla.utils;

/**
 * The user's roles: STUDENT and PROFESSOR are the roleId values that the server gives at login
 * ("1" and "2"); PROFILE_STUDENT and PROFILE_PROFESSOR are the profile names sent and stored
 * as "profile".
 */
public enum Role {
    /**
     * Each constant's getRole() is the exact value sent or compared. A constant can be renamed,
     * but its string cannot change.
     */
    STUDENT("1"),
    PROFESSOR("2"),
    PROFILE_STUDENT("student"),
    PROFILE_PROFESSOR("professor");

    private final String role;

    Role(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}
