// Stand-in for the Bukkit API (stubs/): only what AzAuctionHouse calls.
package org.bukkit.permissions;

import java.util.Locale;

/** The "default:" of a permission in plugin.yml. */
public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case FALSE:
                return false;
            case OP:
                return op;
            default:
                return !op;
        }
    }

    /** true, false, op (isop, operator, admin), not op (notop, !op, not operator); null when unknown. */
    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z!]", "")) {
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "op": case "isop": case "operator": case "isoperator": case "admin": case "isadmin":
                return OP;
            case "!op": case "notop": case "!operator": case "notoperator": case "!admin": case "notadmin":
                return NOT_OP;
            default:
                return null;
        }
    }
}
