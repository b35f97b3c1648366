/*
 * Checks a password against a minimum and maximum length and a character whitelist. It returns a
 * German message for the first rule that fails, or null when all pass, so callers test for null.
 */
package de.garritix.ElpaView.utils;

import org.apache.commons.lang3.StringUtils;

public class PasswordValidator
{
    
    private static final String ALLOWED_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+*#!$%&=";
    private final static int MIN_LENGTH = 4;
    private final static int MAX_LENGTH = 100;
    
    public static String validate(String password)
    {
        // StringUtils.length counts null as 0, so a null password is reported as too short rather
        // than throwing.
        if (StringUtils.length(password) < MIN_LENGTH)
        {
            return "Das Passwort ist zu kurz. Es muss mindestens aus " + MIN_LENGTH + " Zeichen bestehen";
        }
        if (StringUtils.length(password) > MAX_LENGTH)
        {
            return "Das Passwort ist zu lang. Es darf aus maximal " + MAX_LENGTH + " Zeichen bestehen";
        }
        // Each character must appear in ALLOWED_CHARS, so spaces and umlauts fail.
        if (!StringUtils.containsOnly(password, ALLOWED_CHARS))
        {
            return "Das Passwort enthält nicht erlaubte Zeichen! Erlaubt sind folgende: " + ALLOWED_CHARS;
        }
        return null;
    }
    
}
