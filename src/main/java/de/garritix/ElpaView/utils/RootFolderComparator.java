/*
 * Orders root folders by a fixed table of exact folder names and positions. Names not in the table
 * sort before every listed name and alphabetically among themselves, so the named folders form a
 * fixed tail in table order.
 */
package de.garritix.ElpaView.utils;

import de.garritix.elpaArchivTools.model.Folder;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class RootFolderComparator implements Comparator<Folder>
{
    
    private static Map<String, Integer> folderOrdering = new HashMap<>();
    
    static
    {
        folderOrdering.put("Lohnabrechnungen", 0);
        folderOrdering.put("Lohnsteuerbescheinigungen", 1);
        folderOrdering.put("Meldebescheinigung SV", 2);
        folderOrdering.put("Personalien", 3);
        folderOrdering.put("Vertrag, Bezüge", 4);
        folderOrdering.put("Tätigkeit", 5);
        folderOrdering.put("Gesundheit, Abwesenheit", 6);
        folderOrdering.put("Schriftverkehr, Sonstiges", 7);
        folderOrdering.put("Postfach", 8);
    }
    
    @Override
    public int compare(Folder o1, Folder o2)
    {
        Integer position1 = folderOrdering.get(o1.getName());
        Integer position2 = folderOrdering.get(o2.getName());
        // For example, "Postfach" (8) sorts after "Lohnabrechnungen" (0), and an unlisted "Archiv"
        // sorts before both. Lookup is exact and case-sensitive.
        if (position1 == null && position2 == null)
            return o1.getName().compareTo(o2.getName());
        if (position1 == null)
            return -1;
        if (position2 == null)
            return 1;
        
        return position1.compareTo(position2);
    }
    
}
