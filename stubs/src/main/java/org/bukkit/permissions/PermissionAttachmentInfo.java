// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.permissions;

/** One effective permission of a Permissible: the node and whether it is granted. */
public class PermissionAttachmentInfo {
    private final Permissible permissible;
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(Permissible permissible, String permission, boolean value) {
        this.permissible = permissible;
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
