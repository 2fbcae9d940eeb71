// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.inventory.meta;

import java.util.List;

public interface BookMeta extends ItemMeta {
    enum Generation {
        ORIGINAL, COPY_OF_ORIGINAL, COPY_OF_COPY, TATTERED
    }

    boolean hasTitle();

    String getTitle();

    boolean setTitle(String title);

    boolean hasAuthor();

    String getAuthor();

    void setAuthor(String author);

    boolean hasPages();

    List<String> getPages();

    void setPages(List<String> pages);

    boolean hasGeneration();

    Generation getGeneration();

    void setGeneration(Generation generation);
}
