/*
 * Holds a three-part numeric version number, built either from three ints or by parsing a
 * dot-separated string. Versions order numerically part by part, major first, and print with dots
 * or underscores. The setters make instances mutable, so a version used as a sorted key or
 * compared later reflects any later change.
 */
package de.garritix.ElpaView.updateInfo;

import org.apache.commons.lang3.StringUtils;

public class ElpaViewVersion implements Comparable<ElpaViewVersion>
{
    
    private Integer hauptversionsnummer;
    private Integer nebenversionsnummer;
    private Integer revisionsnummer;
    
    public ElpaViewVersion(int hauptversionsnummer, int nebenversionsnummer, int revisionsnummer)
    {
        this.hauptversionsnummer = hauptversionsnummer;
        this.nebenversionsnummer = nebenversionsnummer;
        this.revisionsnummer = revisionsnummer;
    }
    
    public ElpaViewVersion(String version) throws InvalidVersionStringException
    {
        if (version == null)
            throw new InvalidVersionStringException(version);
        
        // The string is trimmed, then split on a literal dot; the dot is escaped because split
        // takes a regex. For example, " 1.10.2 " becomes ["1", "10", "2"].
        String[] split = version.trim().split("\\.");
        if (split.length != 3 || !StringUtils.isNumeric(split[0]) || !StringUtils.isNumeric(split[1]) || !StringUtils.isNumeric(split[2]))
            throw new InvalidVersionStringException(version);
        
        this.hauptversionsnummer = Integer.parseInt(split[0]);
        this.nebenversionsnummer = Integer.parseInt(split[1]);
        this.revisionsnummer = Integer.parseInt(split[2]);
    }
    
    @Override
    public int compareTo(ElpaViewVersion o)
    {
        // Only when the major parts are equal does the minor part decide, and only when both are
        // equal does the revision decide. For example, 1.10.0 sorts after 1.9.5, although
        // comparing the strings would put it first.
        if (this.hauptversionsnummer.compareTo(o.hauptversionsnummer) == 0)
        {
            if (this.nebenversionsnummer.compareTo(o.nebenversionsnummer) == 0)
            {
                return this.revisionsnummer.compareTo(o.revisionsnummer);
            }
            else
            {
                return this.nebenversionsnummer.compareTo(o.nebenversionsnummer);
            }
        }
        else
        {
            return this.hauptversionsnummer.compareTo(o.hauptversionsnummer);
        }
    }
    
    @Override
    public String toString()
    {
        return hauptversionsnummer + "." + nebenversionsnummer + "." + revisionsnummer;
    }
    
    /**
     * Same parts as toString but joined with underscores, e.g. 2.3.1 becomes "2_3_1".
     */
    public String toUnderscoreString()
    {
        return hauptversionsnummer + "_" + nebenversionsnummer + "_" + revisionsnummer;
    }
    
    public Integer getHauptversionsnummer()
    {
        return hauptversionsnummer;
    }
    
    public void setHauptversionsnummer(Integer hauptversionsnummer)
    {
        this.hauptversionsnummer = hauptversionsnummer;
    }
    
    public Integer getNebenversionsnummer()
    {
        return nebenversionsnummer;
    }
    
    public void setNebenversionsnummer(Integer nebenversionsnummer)
    {
        this.nebenversionsnummer = nebenversionsnummer;
    }
    
    public Integer getRevisionsnummer()
    {
        return revisionsnummer;
    }
    
    public void setRevisionsnummer(Integer revisionsnummer)
    {
        this.revisionsnummer = revisionsnummer;
    }
    
}
