/*
 * Checked exception that records the rejected version string, which may be null.
 */
package de.garritix.ElpaView.updateInfo;

public class InvalidVersionStringException extends Exception
{
    
    private final String version;
    
    public InvalidVersionStringException(String version)
    {
        this.version = version;
    }
    
}
